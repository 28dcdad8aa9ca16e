package solvitix.parts;

/**
 * A chosen image medium with its size in pixels; a size not above 0 is unknown.
 */
public class ImageInfo {
	/**
	 * The key of the medium's SimplePool.Id.
	 */
	public final Long rowId;
	public final int width;
	public final int height;

	public ImageInfo(Long rowId, int width, int height) {
		this.rowId = rowId;
		this.width = width;
		this.height = height;
	}
}
