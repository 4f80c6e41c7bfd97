/*
 * A Canvas that forwards update and paint to a wrapped component, plus a check that a file can be
 * opened for both reading and writing.
 */
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;
import java.io.File;
import java.io.RandomAccessFile;

public final class ComponentCanvas extends Canvas {

	private Component wrapped;

	@Override
	public final void update(Graphics graphics) {
		this.wrapped.update(graphics);
	}

	ComponentCanvas(Component wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public final void paint(Graphics graphics) {
		this.wrapped.paint(graphics);
	}

	/**
	 * Reads the first byte and writes it back at offset 0. Any exception, such as a read-only or
	 * unreachable file, returns false.
	 */
	public static boolean testFileWrite(File file, boolean deleteAfter) {
		try {
			RandomAccessFile raf;
			int read = (raf = new RandomAccessFile(file, "rw")).read();
			raf.seek(0L);
			raf.write(read);
			raf.seek(0L);
			raf.close();
			if (deleteAfter) {
				file.delete();
			}

			return true;
		} catch (Exception ex) {
			return false;
		}
	}

}
