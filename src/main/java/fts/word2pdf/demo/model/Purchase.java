package fts.word2pdf.demo.model;

import fts.word2pdf.demo.util.ConvertUtils;

import java.text.ParseException;

public class Purchase extends NamedEntity{

    private String description;
    private String currency;
    private String price;
    private String period;
    private Boolean trial;
    private Boolean active;
    private String expiryDate;
    
    /**
     * Marked transient, so Java serialization skips the token and it comes back null after
     * deserialization.
     */
    private transient String token;

    public String getToken() {
        return token;
    }

    public void setTrial(Boolean trial) {
        this.trial = trial;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDescription() {
        return description;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public Boolean getTrial() {
        return trial;
    }

    public Boolean getActive() {
        return active;
    }

	public void setExpiryDate(String expiryDate) {
		 this.expiryDate = expiryDate;
	}
	
	public String getExpiryDate(){
		return expiryDate;
	}

	// An item without an expiry date counts as unexpired
	public boolean isUnexpired() throws ParseException {
		// Any expiry text that ConvertUtils cannot parse makes this throw ParseException instead
		// of returning false, and a result of exactly 0 counts as expired.
		return getExpiryDate() == null? true : ConvertUtils.timeUntil(getExpiryDate())>0;
	}

}
