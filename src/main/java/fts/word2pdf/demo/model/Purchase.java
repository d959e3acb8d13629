/*
 * Holds one in-app plan as shown in the payment dialog. The name and ID come from NamedEntity,
 * text fields hold price, period and expiry, and flags mark trial, active and purchased. Expiry
 * checks pass the stored date text to ConvertUtils.timeUntil, so they throw ParseException when
 * that text cannot be parsed.
 */
package fts.word2pdf.demo.model;

import fts.word2pdf.demo.util.ConvertUtils;

import java.text.ParseException;

public class Purchase extends NamedEntity{

    private String description;
    private String currency;
    private String price;
    private String period;
    /**
     * These boxed flags stay null until set, so unboxing getTrial or getActive before then throws
     * NullPointerException.
     */
    private Boolean trial;
    private Boolean active;
    private String expiryDate;
    private String itemCode;
    private String type;
    private boolean purchased = false;
    
    /**
     * transient keeps the token out of Java serialization of this object.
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

    public String getPeriod() {
        return period;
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
		// A positive time until the expiry date means it lies ahead; zero or less counts as
		// expired.
		return getExpiryDate() == null? true : ConvertUtils.timeUntil(getExpiryDate())>0;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isPurchased() {
		return purchased;
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	// True once the plan's expiry date has passed: the plan has run out
	public boolean isValid() throws ParseException {
		// A null date stops the check here, so it never reaches the parse in isUnexpired.
		return getExpiryDate() != null && !isUnexpired();
	}

}
