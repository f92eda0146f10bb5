/*
 * Immutable, serializable record of one image file: its original and scaled URIs, byte size,
 * width, height and an orientation value. The constructor sets all six fields, and the getters
 * only read them back. equals and hashCode use the same six fields, so objects that are equal
 * always hash alike and can be used as set members or map keys.
 */
package com.galrino.entity;

import java.io.Serializable;

public class FileObject implements Serializable {

	private static final long serialVersionUID = 2841574746526149935L;
	private final String originalFileUri;
    private final String scaledFileUri;
    private final long fileSize;
    private final int imageWidth;
	private final int imageHeight;
    /**
     * Holds the constructor's rotation argument, which getRotation returns.
     */
    private final int ExifOrientation;
    
    public FileObject(String originalFileUri, String scaledFileUri, long fileSize, int imageWidth, int imageHeight, int rotation){
		this.originalFileUri = originalFileUri;
		this.scaledFileUri	 = scaledFileUri;
		this.fileSize		 = fileSize;
		this.imageWidth		 = imageWidth;
		this.imageHeight	 = imageHeight;
		this.ExifOrientation	 = rotation;
		
	}

	public String getOriginalFileUri() {
		return originalFileUri;
	}

	public String getScaledFileUri() {
		return scaledFileUri;
	}

	public long getFileSize() {
		return fileSize;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit size into an int by XORing its upper and lower halves; a size of 5 has
		// a zero upper half and contributes 5.
		result = prime * result + (int) (fileSize ^ (fileSize >>> 32));
		result = prime * result + imageHeight;
		result = prime * result + imageWidth;
		// A null URI contributes 0 instead of throwing, matching the null branches in equals.
		result = prime
				* result
				+ ((originalFileUri == null) ? 0 : originalFileUri.hashCode());
		result = prime * result + ExifOrientation;
		result = prime * result
				+ ((scaledFileUri == null) ? 0 : scaledFileUri.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so an instance of a subclass never equals a plain
		// FileObject.
		if (getClass() != obj.getClass())
			return false;
		FileObject other = (FileObject) obj;
		if (fileSize != other.fileSize)
			return false;
		if (imageHeight != other.imageHeight)
			return false;
		if (imageWidth != other.imageWidth)
			return false;
		if (originalFileUri == null) {
			if (other.originalFileUri != null)
				return false;
		} else if (!originalFileUri.equals(other.originalFileUri))
			return false;
		if (ExifOrientation != other.ExifOrientation)
			return false;
		if (scaledFileUri == null) {
			if (other.scaledFileUri != null)
				return false;
		} else if (!scaledFileUri.equals(other.scaledFileUri))
			return false;
		return true;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getRotation() {
		return ExifOrientation;
	}
}
