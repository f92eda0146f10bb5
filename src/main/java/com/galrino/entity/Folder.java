/*
 * Folder with an id, name and image id, plus an item count that starts at one and grows through
 * increaseCounter.
 */
package com.galrino.entity;

public class Folder {
	
	private final long id;
	private final String name;
	private final long imageId;
	/**
	 * The constructor overwrites this zero with 1.
	 */
	private int itemsCounter = 0;
	
	public Folder(long id, String name, long imageId){
		this.id = id;
		this.name = name;
		this.imageId = imageId;
		this.itemsCounter=1;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getImageId() {
		return imageId;
	}

	public void increaseCounter() {
		itemsCounter++;
	}

	public int getItemsCounter() {
		return itemsCounter;
	}

}
