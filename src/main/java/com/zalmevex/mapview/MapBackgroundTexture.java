/*
 * Turns map tile images into GL textures for a MapGLView, using two background looper threads and
 * the thread that constructs this object. refreshMainThread asks the view which slices it needs
 * and queues them to one worker. That worker loads each image from its cached file or downloads
 * it, flips it vertically into a 256-pixel RGBA buffer and posts it back. createUnderMostTexture
 * queues a second worker that draws many tiles into one square bitmap for the bottom layer. The
 * constructing thread's handler uploads each buffer with createSliceTexture and redraws on
 * success, and subclasses supply the file path and URL for each level, x and y.
 */
package com.zalmevex.mapview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapController.MapCalculator;
import com.zalmevex.mapview.cobject.MapController.UndermostImageNeed;
import com.zalmevex.mapview.cobject.MapGLView;
import com.zalmevex.mapview.cobject.MapGLView.SliceImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public abstract class MapBackgroundTexture {
	// Set by the worker threads and polled by the callers' threads, so volatile.
	private volatile Handler imageThreadHandler = null;

	private volatile Handler createUnderMostHandler = null;

	private final static int sliceImageSize = 256;

	/**
	 * Bound to the looper of the thread that builds this object, so that thread must have one;
	 * every texture upload and drawFrame runs there, not on the workers.
	 */
	private Handler mainThreadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			@SuppressWarnings("unchecked")
			ArrayList<Object> objs = (ArrayList<Object>) msg.obj;
			MapGLView mapGLView = (MapGLView) objs.get(0);
			ImageInfo ii = (ImageInfo) objs.get(1);
			int result = mapGLView.createSliceTexture(ii.type, ii.imageMessage.info,
					GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, ii.width, ii.hetight, 0,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ii.imageBuffer);
			if (result == 0) {
				mapGLView.drawFrame();
			}

			return false;
		}
	});

	public MapBackgroundTexture() {
		// Slice worker: each message carries the view and a list of ImageMessage. Every image that
		// loads becomes its own upload message with type 2, and images that fail to load are
		// dropped without notice.
		new Thread(new Runnable() {

			@SuppressWarnings({ "unchecked", "static-access" })
			@Override
			public void run() {
				Looper.prepare();
				imageThreadHandler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {

						ArrayList<Object> objs = (ArrayList<Object>) msg.obj;
						MapGLView mapGLView = (MapGLView) objs.get(0);
						ArrayList<ImageMessage> ims = (ArrayList<ImageMessage>) objs
								.get(1);
						if (ims == null || ims.size() == 0) {
							return false;
						}
						for (int i = 0; i < ims.size(); i++) {
							ImageMessage im = ims.get(i);
							ImageInfo result = new ImageInfo();
							result.imageMessage = im;

							Bitmap bmp = getBitmap(im);
							if (bmp != null) {
								result.type = 2;
								// Always redrawn at 256 by 256, whatever the source size.
								bmp = bitmapUpsideDonw(bmp, sliceImageSize);
								result.imageBuffer = getImageTextureBuffer(bmp);
								result.width = bmp.getWidth();
								result.hetight = bmp.getHeight();

								ArrayList<Object> obs = new ArrayList<Object>();
								obs.add(mapGLView);
								obs.add(result);
								mainThreadHandler.sendMessage(mainThreadHandler
										.obtainMessage(0, obs));
							}
						}
						return false;
					}
				});
				Looper.loop();
			}
		}).start();

		// Bottom-layer worker: composes all tiles of one request into a single size-by-size bitmap
		// and sends it as one type 0 upload, even if no tile loaded.
		new Thread(new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				Looper.prepare();
				createUnderMostHandler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						ArrayList<Object> objs = (ArrayList<Object>) msg.obj;
						MapGLView mapGLView = (MapGLView) objs.get(0);
						ArrayList<UndermostImageNeed> uins = (ArrayList<UndermostImageNeed>) objs
								.get(1);
						ArrayList<ImageMessage> ims = (ArrayList<ImageMessage>) objs
								.get(2);
						int size = (Integer) objs.get(3);
						float fsize = size;
						ImageInfo ii = new ImageInfo();
						ii.type = 0;
						Bitmap membmp = Bitmap.createBitmap(size, size,
								Bitmap.Config.ARGB_8888);
						ii.imageMessage = new ImageMessage();
						Canvas ca = new Canvas(membmp);
						for (int i = 0; i < ims.size(); i++) {
							ImageMessage im = ims.get(i);
							// uins and ims are parallel lists, which createUnderMostTexture keeps
							// aligned by adding to both or to neither.
							UndermostImageNeed uin = uins.get(i);
							Bitmap bmp = getBitmap(im);
							if (bmp != null) {
								bmp = bitmapUpsideDonw(bmp, bmp.getWidth());
								// Tile bounds are fractions of the composite: with size 512,
								// fromXCoord 0.25 and toXCoord 0.5, the tile spans x 128 to 256.
								ca.drawBitmap(bmp, null, new RectF(
										fsize * uin.fromXCoord,
										fsize * uin.fromYCoord,
										fsize * uin.toXCoord, fsize
												* uin.toYCoord), null);
							}
						}

						ii.imageBuffer = getImageTextureBuffer(membmp);
						ii.width = membmp.getWidth();
						ii.hetight = membmp.getHeight();

						ArrayList<Object> obs = new ArrayList<Object>();
						obs.add(mapGLView);
						obs.add(ii);
						mainThreadHandler.sendMessage(mainThreadHandler
								.obtainMessage(0, obs));

						return false;
					}
				});
				Looper.loop();
			}
		}).start();

	}

	@Override
	protected void finalize() throws Throwable {
		// Stops both worker loopers so their threads can end.
		imageThreadHandler.getLooper().quit();
		createUnderMostHandler.getLooper().quit();
		super.finalize();
	}

	/**
	 * 创建背景图
	 */
	boolean createUnderMostTexture(MapGLView mapGLView,
			MapController mapController, int size) {
		// Sleeps in 10 ms steps until the worker thread, started asynchronously by the
		// constructor, has published its handler.
		while (createUnderMostHandler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		MapCalculator map = mapController.map;
		// Returns false without queuing anything when there are no tiles, no vertex data or a
		// non-positive size.
		if (map.underMostImages.size() == 0) {
			return false;
		}

		if (map.underMostVertext == null) {
			return false;
		}

		if (size <= 0) {
			return false;
		}

		ArrayList<UndermostImageNeed> undermostneeds = new ArrayList<MapController.UndermostImageNeed>();
		ArrayList<ImageMessage> imgms = new ArrayList<MapBackgroundTexture.ImageMessage>();
 		for (int i = 0; i < map.underMostImages.size(); i++) {
			UndermostImageNeed uin = map.underMostImages.get(i);
			ImageMessage im = new ImageMessage();
			im.imageURL = getImageURL(uin.level, uin.x, uin.y);
			im.imagePath = getImageFilePath(uin.level, uin.x, uin.y);
			// A tile without a path or URL is dropped from both lists together.
			if (im.imageURL == null || im.imagePath == null) {
				continue;
			}
			undermostneeds.add(uin);
			imgms.add(im);
		}
		if (imgms.size() != 0) {
			ArrayList<Object> objs = new ArrayList<Object>();
			objs.add(mapGLView);
			objs.add(undermostneeds);
			objs.add(imgms);
			objs.add(size);
			// Drops any request still waiting, so only the latest bottom layer is built.
			createUnderMostHandler.removeMessages(0);
			createUnderMostHandler.sendMessage(createUnderMostHandler
					.obtainMessage(0, objs));
			// True means only that the work was queued; the upload happens later on the
			// constructing thread.
			return true;
		}
		return false;
	}

	/**
	 * 创建未知地图
	 */
	boolean createUnknowImage(MapGLView mapGLView, Bitmap bmp) {
		// Unlike the workers, this uploads at once on the calling thread, with type 1 and no slice
		// info; it returns true only when createSliceTexture returns 0.
		if (bmp != null) {
			int result = mapGLView.createSliceTexture(1, null,
					GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, sliceImageSize,
					sliceImageSize, 0, GLES20.GL_RGBA,
					GLES20.GL_UNSIGNED_BYTE,
					getImageTextureBuffer(bitmapUpsideDonw(bmp, sliceImageSize)));
			if (result == 0) {
				mapGLView.drawFrame();
				return true;
			}
		}
		return false;
	}

	/**
	 * 刷新主线程
	 */
	void refreshMainThread(MapGLView mapGLView) {
		// Same wait as above, for the slice worker's handler.
		while (imageThreadHandler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// The view reports which slices need images; each gets its cache path and URL, and the
		// whole batch goes to the slice worker in one message.
		ArrayList<SliceImageInfo> infos = mapGLView.refreshMapTexture();

		if (infos.size() == 0) {
			return;
		}

		ArrayList<ImageMessage> ims = new ArrayList<ImageMessage>();
		for (int i = 0; i < infos.size(); i++) {
			SliceImageInfo info = infos.get(i);
			ImageMessage im = new ImageMessage();
			im.info = info;
			im.imagePath = getImageFilePath(info.level, info.x, info.y);
			im.imageURL = getImageURL(info.level, info.x, info.y);
			ims.add(im);
		}

		ArrayList<Object> objs = new ArrayList<Object>();
		objs.add(mapGLView);
		objs.add(ims);
		imageThreadHandler.sendMessage(imageThreadHandler
				.obtainMessage(0, objs));

	}

	/**
	 * 获取URL图片
	 */
	private Bitmap getBitmap(ImageMessage im) {
		Bitmap bmp = null;
		try {
			// The cached file is decoded first; only when that fails is the URL downloaded into
			// the same path in 1 KB chunks and decoded again. Any exception, including a network
			// error, is printed and yields null.
			bmp = BitmapFactory.decodeFile(im.imagePath);
			// 文件存在,就取本地地图,没有则下载再加载
			if (bmp == null) {
				try (OutputStream os = new FileOutputStream(new File(im.imagePath));
						InputStream is = new URL(im.imageURL).openStream()) {
					byte[] buf = new byte[1024];
					int len = 0;
					while ((len = is.read(buf)) > 0) {
						os.write(buf, 0, len);
					}
				}
				bmp = BitmapFactory.decodeFile(im.imagePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}

	private Bitmap bitmapUpsideDonw(Bitmap bmp, int size) {
		Bitmap bmpt = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas ca = new Canvas(bmpt);
		// Flipping y maps the target rect (0, -size)-(size, 0) onto the whole bitmap, turning the
		// image upside down while scaling it to size by size.
		ca.scale(1f, -1f);
		Rect tagrect = new Rect(0, -size, size, 0);
		ca.drawBitmap(bmp, null, tagrect, null);
		// 回收原图
		bmp.recycle();
		// Callers must not use the bitmap they passed in after this returns, since it has been
		// recycled.
		return bmpt;
	}

	private ByteBuffer getImageTextureBuffer(Bitmap bmp) {
		ByteBuffer bb = null;
		// Returns null for any bitmap not in ARGB_8888; otherwise the pixels are copied raw and
		// the position reset to 0 so the upload reads from the start.
		if (bmp != null && bmp.getConfig() == Bitmap.Config.ARGB_8888) {
			int imageSize = bmp.getWidth() * bmp.getHeight() * 32;
			bb = ByteBuffer.allocateDirect(imageSize);
			bb.order(ByteOrder.nativeOrder());
			bb.position(0);
			bmp.copyPixelsToBuffer(bb);
			bb.position(0);
		}
		return bb;
	}

	/**
	 * Request for one image: the slice it fills (null for bottom-layer tiles), its cache path and
	 * its download URL.
	 */
	private static class ImageMessage {
		SliceImageInfo info;
		String imagePath;
		String imageURL;
	}

	/**
	 * Result handed to the upload handler: type goes straight to createSliceTexture (2 for slices,
	 * 0 for the bottom layer), together with the pixel buffer and its size.
	 */
	private static class ImageInfo {
		int type;
		ImageMessage imageMessage;
		ByteBuffer imageBuffer;
		int width;
		int hetight;
	}

	/**
	 * Where a tile is cached; it is also the path the download writes to, so its directory must
	 * already exist for the FileOutputStream to open.
	 */
	public abstract String getImageFilePath(int level, int x, int y);

	public abstract String getImageURL(int level, int x, int y);
}
