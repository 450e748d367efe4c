/*
 * Orders sprites by delegating to their group fields' compareTo, wrapping that typed comparison in
 * a raw Comparator.
 */
package com.game.sprite2;

import java.util.Comparator;

class ZOrderComparator implements Comparator {
	
	final SpriteManager spriteManager;
	
	ZOrderComparator(SpriteManager manager) {
		spriteManager = manager;
	}
	
	public int compareSprites(Sprite sprite1, Sprite sprite2) {
		return sprite1.group.compareTo(sprite2.group);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// Any argument that is not a Sprite makes the cast throw ClassCastException.
		return compareSprites((Sprite)lhs, (Sprite)rhs);
	}

}
