package com.galrino.entity;

/**
 * An image id with the name and id of the bucket holding it.
 */
public class Image {
	
	private final long id;
	private final String bucketName;
	private final long backetId;
	
	public Image(long id, String backetName, long backetId){
		this.id = id;
		this.bucketName = backetName;
		this.backetId = backetId;
	}

	public long getId() {
		return id;
	}

	public String getBucketName() {
		return bucketName;
	}

	public long getBacketId() {
		return backetId;
	}

}
