/*
 * Stand-in for ZBar's Image, written for this app: a grey ("Y800") camera frame, of which only the crop is scanned.
 * Longer data, like an NV21 preview frame, is fine: its first width*height bytes are the grey plane.
 */
package net.sourceforge.zbar;

public class Image {

	final int width;
	final int height;
	int cropX;
	int cropY;
	int cropWidth;
	int cropHeight;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		setCrop(0, 0, width, height);
	}

	public void setCrop(int x, int y, int w, int h) {
		cropX = x;
		cropY = y;
		cropWidth = w;
		cropHeight = h;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
