package fts.word2pdf.demo.model;

import fts.word2pdf.demo.progress.ProgressInfo;

public class Receipt extends NamedEntity implements ProgressInfo {
	private String productCode;
	private String receiptToken;
	private String purchaseKey;
	
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getReceiptToken() {
		return receiptToken;
	}
	public void setReceiptToken(String receiptToken) {
		this.receiptToken = receiptToken;
	}
	public String getPurchaseKey() {
		return purchaseKey;
	}
	public void setPurchaseKey(String purchaseKey) {
		this.purchaseKey = purchaseKey;
	}
	
	 /**
	  * Equality depends only on the product code, so receipts with different tokens or keys but
	  * the same product code are equal; a null product code on this receipt throws.
	  */
	 @Override
	public boolean equals(Object obj) {
		 return this == obj ? true :
			 (obj instanceof Receipt) ? 
					 this.getProductCode().equals(((Receipt)obj).getProductCode()):false;
	}
	 
	 /**
	  * Kept consistent with equals by hashing the product code alone; a receipt with a null
	  * product code cannot go into a hash set or map.
	  */
	 @Override
	public int hashCode() {
		 return this.getProductCode().hashCode();
	}
	 
	 @Override
	public String toString() {
		return getName()+";"+productCode+";"+receiptToken;
	}

}
