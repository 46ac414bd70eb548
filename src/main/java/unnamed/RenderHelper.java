package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.IntBuffer;

/**
 * Reads what the GL context drew.
 */
public class RenderHelper {

	/**
	 * Reads the pixels of the current GL frame buffer. Must run on the GL thread.
	 * 
	 * @param width
	 *            width of the area to read
	 * @param height
	 *            height of the area to read
	 * @return the pixels, top row first
	 */
	public Bitmap readPixels(final int width, final int height) {
		// One int per pixel. A 1280x720 read takes 921,600 ints. allocate gives a heap buffer, so
		// array() works.
		IntBuffer buffer = IntBuffer.allocate(width * height);
		// GL's origin is the bottom left, so row 0 is the bottom row.
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		int[] pixels = buffer.array();
		int[] colors = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// the RGBA bytes read as a little-endian int are ABGR: red and blue swap places,
				// and GL's bottom row becomes the bitmap's top row
				int pixel = pixels[y * width + x];
				// For example, pure red is read as 0xFF0000FF and becomes ARGB 0xFFFF0000. The
				// masks undo the sign bits carried by >>.
				colors[(height - 1 - y) * width + x] = (pixel & 0xff00ff00) | ((pixel << 16) & 0x00ff0000) | ((pixel >> 16) & 0xff);
			}
		}
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	}
}
