/*
 * Holds the data for one list row: a title, a subtitle, a distance that the list sorts by, and an
 * optional drawable resource id. Fields that the shorter constructors leave out keep Java
 * defaults, so a row built without an image has image id 0.
 */
package it.x5g.app.faistore;

public class ItemAdapter {
	private String title;
	private String subtitle;
	private double distanza;
	private int image; 

	public ItemAdapter(String title, String subtitle){
		this.title = title;
		this.subtitle = subtitle;
	}

	public ItemAdapter(String title, String subtitle, double distanza){
		this.title = title;
		this.subtitle = subtitle;
		this.distanza = distanza;
	}
	
	public ItemAdapter(String title, String subtitle, double distanza, int image){
		this.title = title;
		this.subtitle = subtitle;
		this.distanza = distanza;
		this.image = image;
	}
	public String getTitle(){
		return this.title;
	}
	public void setTitle(String title){
		this.title = title;
	}
	public int getImage(){
		return this.image;
	}
	
    public double getDistanza(){
    	return this.distanza;
    }
    public String getSubTitle(){
		return this.subtitle;
	}
	public void setSubTitle(String subtitle){
		this.subtitle = subtitle;
	}
	/**
	 * Takes a boxed Double, so passing null throws a NullPointerException when it is unboxed.
	 */
	public void setDistanza(Double distanza){
		this.distanza = distanza;
	}
	public void setImage(int i){
		this.image = i;
	}
}
