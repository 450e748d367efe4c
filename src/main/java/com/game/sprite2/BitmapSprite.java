/*
 * Draws one whole cached bitmap as a sprite in two phases. update works out the source and
 * destination rectangles, the world bounds, visibility and the transform matrix. draw then paints
 * using what update left in srcRect, dstRect, matrix and inView. Bitmaps come from the
 * SpriteManager cache by texture id, and both phases do nothing if that id is not cached.
 * Visibility is an overlap test against the scroll bounds for clipped sprites, or against the
 * manager's clip rectangle otherwise. Some platform textures also have both rectangles trimmed to
 * that area.
 */
package com.game.sprite2;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.AldeBex.R;
import com.b.geometry.Vec2;
import com.b.state.StateManager;
import com.runner.camera.ScrollController;
import com.game.ScreenConfig;

public class BitmapSprite extends Sprite {

	/**
	 * Scratch buffer for the nine entries of the 3x3 matrix, used by draw to put the matrix back
	 * after the temporary screen scale.
	 */
	private float[] matrixValues = new float[9];
	
	public BitmapSprite(int textureId, Integer textureWidth, Integer textureHeight,
			Integer group, Vec2 scale, boolean clipped) {
		super(textureId, textureWidth, textureHeight, group, scale, clipped);

		// A non-positive width or height means the size is taken from the bitmap, and getBitmap
		// loads it into the cache first if it is absent. Both dimensions are replaced even if only
		// one is non-positive, and neither Integer may be null.
		if(textureWidth.intValue() <= 0 || textureHeight.intValue() <= 0) {
			this.width = SpriteManager.getInstance().getBitmap(Integer.valueOf(textureId)).bitmap.getWidth();
			this.height = SpriteManager.getInstance().getBitmap(Integer.valueOf(textureId)).bitmap.getHeight();
		}

	}

	@Override
	public void draw(Canvas canvas, double dt) {

		// Returns without drawing when the last update found the sprite off-screen or when its
		// bitmap is no longer in the cache.
		if(!inView
				|| canvas == null
				|| !SpriteManager.getInstance().hasBitmap(Integer.valueOf(textureId))) {
			return;
		}

        // temporarily apply the screen scale, then restore the original matrix
        if(StateManager.isScaledView()) {
            matrix.getValues(matrixValues);
            matrix.postScale(SpriteManager.getInstance().getScale(),
                             SpriteManager.getInstance().getScale());
        }

		// setMatrix replaces the canvas transform outright, so each sprite draws with only its own
		// matrix.
		canvas.setMatrix(matrix);
		canvas.drawBitmap(SpriteManager.getInstance().getBitmap(Integer.valueOf(textureId)).bitmap, srcRect, dstRect, null);

        if(StateManager.isScaledView()) {
            matrix.setValues(matrixValues);
        }
        
	}

	@Override
	public void update(double dt) {

		// Cleared first, so a sprite with no cached bitmap or no overlap with the clip area stays
		// hidden this frame.
		inView = false;

		if(!SpriteManager.getInstance().hasBitmap(Integer.valueOf(textureId))) {
			return;
		}

		// The source is the full bitmap before any trimming further down.
		srcRect.set(0, 0, SpriteManager.getInstance().getBitmap(Integer.valueOf(textureId)).bitmap.getWidth(),
				SpriteManager.getInstance().getBitmap(Integer.valueOf(textureId)).bitmap.getHeight());
		dstRect.setEmpty();

		// Scaling applies only when both scale factors differ from 1 and are non-negative; in
		// every other case the unscaled size is used.
		if(scale.getX() != 1 && scale.getX() >= 0 && scale.getY() != 1 && scale.getY() >= 0) {
			// With width 100 and x scale 2, the centred rectangle spans -100..100, and the
			// half-width shift moves it to -50..150, so the image grows outward around the
			// unscaled centre.
			if(flipped) {
				dstRect = new Rect((int)(-(width/2) * scale.getX()),
						(int)(-(height/2) * scale.getY()), (int)((width / 2) * scale.getX()),
						(int)((height / 2) * scale.getY()));
				dstRect.top += height/2;
				dstRect.bottom += height/2;
				dstRect.left += width/2;
				dstRect.right += width/2;
			} else {
				dstRect = new Rect(0, 0, (int)(width * scale.getX()), (int)(height * scale.getY()));
			}
		} else {
			dstRect = new Rect(0, 0, width, height);
		}

		// bounds is dstRect moved to the sprite position, in the same coordinates as the clip
		// rectangle.
		bounds.set(dstRect);
		bounds.top += position.getY();
		bounds.bottom += position.getY();
		bounds.left += position.getX();
		bounds.right += position.getX();
		
		Rect clipRect = new Rect();
		
		if(clipped) {
			clipRect.set(ScrollController.getInstance().getBounds());
		} else {
			clipRect.set(SpriteManager.getInstance().getClipRect());
		}
		
		// intersect overwrites clipRect with the overlap, which is why the trimming block re-reads
		// the clip area. The matrix is rebuilt only for a visible sprite.
		if(clipRect.intersect(bounds)) {
			
            inView = true;

			matrix.reset();
			
			if(rotation != 0) {
				// Rotation happens about the pivot: move the pivot to the origin, rotate, move it
				// back, then translate to the position.
				matrix.setTranslate(-pivot.getX(), -pivot.getY());
				matrix.postRotate(rotation);
				matrix.postTranslate(pivot.getX(), pivot.getY());
			}

			matrix.postTranslate(position.getX(), position.getY());

			// Clipped sprites are also shifted by the scroll controller's position.
			if(clipped) {
				Vec2 scroll = new Vec2();
				scroll.copyFrom(ScrollController.getInstance().getPosition());
				matrix.postTranslate(scroll.getX(), scroll.getY());
			}

		}
		
		// on the lowest density level, platform textures are trimmed to the visible area
		if(ScreenConfig.getInstance().getDensityLevel() == 0
				&& (textureId == R.drawable.nodpi_platform1
						|| textureId == R.drawable.nodpi_platform2
						|| textureId == R.drawable.nodpi_platform3
						|| textureId == R.drawable.nodpi_platform4
						|| textureId == R.drawable.nodpi_platform5
						|| textureId == R.drawable.nodpi_platform6
						|| textureId == R.drawable.nodpi_platform7
						|| textureId == R.drawable.nodpi_platform8
						|| textureId == R.drawable.nodpi_platform9
						|| textureId == R.drawable.nodpi_platform10
						|| textureId == R.drawable.nodpi_platform11
						|| textureId == R.drawable.nodpi_platform12
						|| textureId == R.drawable.nodpi_platform13
						|| textureId == R.drawable.nodpi_platform14
						|| textureId == R.drawable.nodpi_platform15
						|| textureId == R.drawable.nodpi_platform16
						|| textureId == R.drawable.nodpi_platform17
						|| textureId == R.drawable.nodpi_platform18
						|| textureId == R.drawable.nodpi_platform19
						|| textureId == R.drawable.nodpi_platform20)) {
			
			if(clipped) {
				clipRect.set(ScrollController.getInstance().getBounds());
			} else {
				clipRect.set(SpriteManager.getInstance().getClipRect());
			}
			
			int left = 0;
			int right = 0;
			int top = 0;
			int bottom = 0;
		
			// Each overhang is the distance past the clip edge minus one. For example, bounds.left
			// of -30 against a clip left of 0 gives left = 29, so 29 pixels come off the left of
			// both source and destination.
			if(bounds.left < clipRect.left) {
				left = -(bounds.left - clipRect.left) - 1;
			}
			
			if(bounds.right > clipRect.right) {
				right = bounds.right - clipRect.right - 1;
			}
			
			if(bounds.top < clipRect.top) {
				top = -(bounds.top - clipRect.top) - 1;
			}
			
			if(bounds.bottom > clipRect.bottom) {
				bottom = bounds.bottom - clipRect.bottom - 1;
			}
			
			// Source and destination edges move by the same pixel counts.
			srcRect.left += left;
			dstRect.left += left;
			srcRect.right -= right;
			dstRect.right -= right;
			srcRect.top += top;
			dstRect.top += top;
			srcRect.bottom -= bottom;
			dstRect.bottom -= bottom;
					
		}
		
	}
	
}
