/*
 * Stand-in for mineRio.Android.GPhoto.GPhotoJNI, the photo editor's native image-effects engine.
 * That library is missing and can't be had. This class does the same work in plain Java on Bitmap
 * pixels. It keeps a preview of the image and renders toning, sharpness and the effect styles from
 * that preview.
 *
 * An op is "effect=<class>,<args>":
 *   basecolor_class,100,N,C,S  toning: night/brightness N -100..100, contrast C -50..50,
 *                              saturation S -100..100 (0 = unchanged)
 *   basecolor_class,4,L        sharpness L 0..5 (0 = none)
 *   <category>_class,<style>   an effect style (see the names in ProcessPrevImage). The class
 *                              only groups the styles: each style name is unique.
 */
package mineRio.Android.GPhoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GPhotoJNI {
	private int[] src;
	private int width;
	private int height;

	// Decodes the encoded image and keeps it scaled to width x height. Every render starts from
	// this preview. The last two arguments are not used.
	public void beginProcessPreview(byte[] data, int length, int width, int height, int unusedX, int unusedY) {
		Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, length);
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
		src = new int[width * height];
		scaled.getPixels(src, 0, width, 0, 0, width, height);
		if (scaled != decoded)
			scaled.recycle();
		decoded.recycle();
		this.width = width;
		this.height = height;
	}

	// Renders op from the kept preview and returns width*height ARGB pixels. The source alpha is
	// kept.
	public int[] ProcessPrevImage(String op, int unused) {
		String[] a = op.substring(op.indexOf('=') + 1).split(",");
		int[] p = src.clone();
		if (a[0].equals("basecolor_class")) {
			if (a[1].equals("4"))
				sharpen(p, Integer.parseInt(a[2]) / 2.5);
			else
				tone(p, Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
			return p;
		}
		switch (a[1]) {
		// enhance
		case "auto": autoLevels(p); break;
		case "gentle": gentle(p); break;
		case "night": tone(p, 80, 10, 10); break;
		case "negative": int[] n = new int[256];
			for (int v = 0; v < 256; v++)
				n[v] = 255 - v;
			lut(p, n, n, n); break;
		// art
		case "lomo": int[] s = curve(1), b = new int[256];
			for (int v = 0; v < 256; v++)
				b[v] = clamp(30 + v * 0.75);
			lut(p, s, s, b); vignette(p, 0.7); break;
		case "movie": movie(p); break;
		case "sepia": sepia(p); break;
		case "sketch": sketch(p); break;
		case "infrared": infrared(p); break;
		// magic: keep one colour, grey the rest
		case "red": keepHue(p, 0); break;
		case "orange": keepHue(p, 30); break;
		case "lemon": keepHue(p, 60); break;
		case "forest": keepHue(p, 120); break;
		case "sky": keepHue(p, 195); break;
		case "sea": keepHue(p, 225); break;
		case "purple": keepHue(p, 275); break;
		case "pink": keepHue(p, 330); break;
		// interest
		case "fisheye": fisheye(p); break;
		case "mirror_left": remap(p, 2, 0); break;
		case "mirror_right": remap(p, 3, 0); break;
		case "mirror_top": remap(p, 0, 2); break;
		case "mirror_bottom": remap(p, 0, 3); break;
		case "flip_h": remap(p, 1, 0); break;
		case "flip_v": remap(p, 0, 1); break;
		default: throw new IllegalArgumentException("unknown effect: " + op);
		}
		return p;
	}

	private static int clamp(double v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5);
	}

	// c's alpha with the given channels.
	private static int argb(int c, double r, double g, double b) {
		return c & 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	private static double lum(int c) {
		return 0.299 * (c >> 16 & 0xff) + 0.587 * (c >> 8 & 0xff) + 0.114 * (c & 0xff);
	}

	private static void lut(int[] p, int[] r, int[] g, int[] b) {
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			p[i] = c & 0xff000000 | r[c >> 16 & 0xff] << 16 | g[c >> 8 & 0xff] << 8 | b[c & 0xff];
		}
	}

	// An S-curve of strength k (0 = straight line).
	private static int[] curve(double k) {
		int[] t = new int[256];
		for (int v = 0; v < 256; v++)
			t[v] = clamp(v + k * (127.5 - 127.5 * Math.cos(Math.PI * v / 255) - v));
		return t;
	}

	// Night lifts the shadows by a gamma of 2^(-N/100), contrast scales about 128 by 2^(C/50), and
	// saturation scales the distance from grey by 1+S/100.
	private static void tone(int[] p, int night, int contrast, int saturation) {
		double gamma = Math.pow(2, -night / 100.0), k = Math.pow(2, contrast / 50.0);
		int[] t = new int[256];
		for (int v = 0; v < 256; v++)
			t[v] = clamp(128 + (255 * Math.pow(v / 255.0, gamma) - 128) * k);
		lut(p, t, t, t);
		saturate(p, 1 + saturation / 100.0);
	}

	private static void saturate(int[] p, double f) {
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			double l = lum(c);
			p[i] = argb(c, l + ((c >> 16 & 0xff) - l) * f, l + ((c >> 8 & 0xff) - l) * f, l + ((c & 0xff) - l) * f);
		}
	}

	// Separable box blur of radius r, edges clamped.
	private int[] blur(int[] p, int r) {
		int[] q = new int[p.length], o = new int[p.length];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				q[y * width + x] = mean(p, y * width, 1, x, width, r);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				o[y * width + x] = mean(q, x, width, y, height, r);
		return o;
	}

	// Mean of the 2r+1 pixels around place k of a line of n pixels (start, step).
	private static int mean(int[] p, int start, int step, int k, int n, int r) {
		int sr = 0, sg = 0, sb = 0, m = 2 * r + 1;
		for (int j = k - r; j <= k + r; j++) {
			int c = p[start + step * Math.max(0, Math.min(n - 1, j))];
			sr += c >> 16 & 0xff;
			sg += c >> 8 & 0xff;
			sb += c & 0xff;
		}
		return 0xff000000 | sr / m << 16 | sg / m << 8 | sb / m;
	}

	// Unsharp mask: adds k times the difference from a 3x3 blur.
	private void sharpen(int[] p, double k) {
		int[] b = blur(p, 1);
		for (int i = 0; i < p.length; i++) {
			int c = p[i], d = b[i], r = c >> 16 & 0xff, g = c >> 8 & 0xff, bl = c & 0xff;
			p[i] = argb(c, r + k * (r - (d >> 16 & 0xff)), g + k * (g - (d >> 8 & 0xff)), bl + k * (bl - (d & 0xff)));
		}
	}

	// Stretches each channel so that 0.5% of the pixels clip at each end.
	private static void autoLevels(int[] p) {
		int[][] t = new int[3][256];
		for (int ch = 0; ch < 3; ch++) {
			int[] hist = new int[256];
			for (int c : p)
				hist[c >> (16 - 8 * ch) & 0xff]++;
			int lo = 0, hi = 255, cut = p.length / 200;
			for (int s = hist[0]; s <= cut && lo < 255; s += hist[++lo]);
			for (int s = hist[255]; s <= cut && hi > 0; s += hist[--hi]);
			for (int v = 0; v < 256; v++)
				t[ch][v] = hi > lo ? clamp((v - lo) * 255.0 / (hi - lo)) : v;
		}
		lut(p, t[0], t[1], t[2]);
	}

	// Soft glow: half the image, half its screen blend with a blur of it.
	private void gentle(int[] p) {
		int[] b = blur(p, 4);
		for (int i = 0; i < p.length; i++) {
			int c = p[i], d = b[i], r = c >> 16 & 0xff, g = c >> 8 & 0xff, bl = c & 0xff;
			p[i] = argb(c, (r + 255 - (255 - r) * (255 - (d >> 16 & 0xff)) / 255.0) / 2,
					(g + 255 - (255 - g) * (255 - (d >> 8 & 0xff)) / 255.0) / 2,
					(bl + 255 - (255 - bl) * (255 - (d & 0xff)) / 255.0) / 2);
		}
	}

	// Darkens towards the corners by up to k.
	private void vignette(int[] p, double k) {
		double cx = width / 2.0, cy = height / 2.0, d2 = cx * cx + cy * cy;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int i = y * width + x, c = p[i];
				double f = 1 - k * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / d2;
				p[i] = argb(c, (c >> 16 & 0xff) * f, (c >> 8 & 0xff) * f, (c & 0xff) * f);
			}
	}

	// Muted colours, cool shadows, warm highlights, more contrast and dark corners.
	private void movie(int[] p) {
		saturate(p, 0.8);
		int[] s = curve(0.5);
		lut(p, s, s, s);
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			double l = lum(c) / 255 - 0.5;
			p[i] = argb(c, (c >> 16 & 0xff) + 50 * l, (c >> 8 & 0xff) + 10 * l, (c & 0xff) - 40 * l);
		}
		vignette(p, 0.5);
	}

	private static void sepia(int[] p) {
		for (int i = 0; i < p.length; i++) {
			int c = p[i], r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
			p[i] = argb(c, 0.393 * r + 0.769 * g + 0.189 * b, 0.349 * r + 0.686 * g + 0.168 * b,
					0.272 * r + 0.534 * g + 0.131 * b);
		}
	}

	// Pencil drawing: the grey image colour-dodged by its blurred negative, i.e. grey*255/blur(grey).
	private void sketch(int[] p) {
		int[] g = new int[p.length];
		for (int i = 0; i < p.length; i++)
			g[i] = 0xff000000 | (int) lum(p[i]) * 0x10101;
		int[] b = blur(g, 4);
		for (int i = 0; i < p.length; i++) {
			int d = b[i] & 0xff;
			p[i] = p[i] & 0xff000000 | (d == 0 ? 0 : Math.min(255, (g[i] & 0xff) * 255 / d)) * 0x10101;
		}
	}

	// Heat colours by brightness: blue, cyan, green, yellow, red.
	private static void infrared(int[] p) {
		for (int i = 0; i < p.length; i++) {
			double t = lum(p[i]) * 4 / 255;
			p[i] = argb(p[i], 255 * (t - 2), 255 * (t < 1 ? t : t < 3 ? 1 : 4 - t), 255 * (2 - t));
		}
	}

	// Keeps the colours within about 45 degrees of hue and turns the rest grey.
	private static void keepHue(int[] p, int hue) {
		for (int i = 0; i < p.length; i++) {
			int c = p[i], r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
			int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
			double l = lum(c), w = 0;
			if (max > min) {
				double d = max - min, h = max == r ? (g - b) / d : max == g ? (b - r) / d + 2 : (r - g) / d + 4;
				double dist = Math.abs((h * 60 - hue + 540) % 360 - 180);
				w = Math.max(0, Math.min(1, (45 - dist) / 20)) * Math.min(1, 3 * d / max);
			}
			p[i] = argb(c, l + (r - l) * w, l + (g - l) * w, l + (b - l) * w);
		}
	}

	// Barrel lens in the largest centred circle; black outside it.
	private void fisheye(int[] p) {
		double cx = width / 2.0, cy = height / 2.0, rad = Math.min(cx, cy);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				double dx = x - cx, dy = y - cy, r = Math.sqrt(dx * dx + dy * dy) / rad;
				p[y * width + x] = r >= 1 ? 0xff000000 : src[(int) (cy + dy * r) * width + (int) (cx + dx * r)];
			}
	}

	// Per axis, mode 0 keeps, 1 flips, 2 mirrors the first half onto the second, 3 the second
	// onto the first.
	private static int fold(int v, int n, int mode) {
		return mode == 1 || mode == 2 && v >= n / 2 || mode == 3 && v < n / 2 ? n - 1 - v : v;
	}

	private void remap(int[] p, int xMode, int yMode) {
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				p[y * width + x] = src[fold(y, height, yMode) * width + fold(x, width, xMode)];
	}
}
