/*
 * Holds the position, rotation and pivot offset for at most one drawable node registered with
 * SpriteManager. createNode makes a static bitmap node and createScaledNode makes an animated one.
 * Each first disposes and unregisters any existing node, so a sprite never owns two nodes. The
 * setters only change stored values, and update copies them onto the node, so changes show once
 * update runs. updateBounds recomputes the bounds rectangle from the position and node size only
 * when it is called.
 */
package com.game.sprite;

import android.graphics.Rect;

import com.b.geometry.Vec2;
import com.game.sprite2.SpriteManager;

public class Sprite {
    protected float rotation = 0;
    protected Vec2 offset = new Vec2();
    protected Vec2 position = new Vec2();
    /**
     * True after createScaledNode built an animated node, and false after createNode.
     */
    protected boolean scaled = false;
    protected com.game.sprite2.Sprite node = null;
    /**
     * Refreshed only by updateBounds, so it can lag behind the current position.
     */
    protected Rect bounds = new Rect();

    public Sprite() {
        position = new Vec2();
    }

    public Sprite(Vec2 nPosition) {
        position = nPosition;
    }

    /**
     * Copies rotation, pivot and position onto the node, and does nothing when there is no node.
     */
    public void update(double nSeconds) {
        if (node != null) {
            //	Update the node position
            node.setRotation(rotation);
            node.setPivot(offset);
            node.setPosition(position);
        }
    }

    /**
     * Stores the caller's Vec2 itself, so later changes to that object move this sprite.
     */
    public void setPosition(Vec2 nPos) {
        position = nPos;
    }

    public void setRotation(float nAngle) {
        rotation = nAngle;
    }

    public void setOffset(Vec2 nOffset) {
        offset = nOffset;
    }

    public void createNode(Integer nSourceId,
            Integer nWidth,
            Integer nHeight,
            Integer nLayer,
            Vec2 nScale,
            boolean nClipped,
            boolean nVisible) {
        // The old node is disposed and unregistered before it is replaced, so it is not left
        // registered with SpriteManager.
        if (node != null) {
            node.dispose();

            SpriteManager.getInstance().removeSprite(node);

            node = null;
        }

        scaled = false;

        node = SpriteManager.getInstance().addBitmapSprite(
                nSourceId.intValue(), nWidth, nHeight, nLayer, nScale, nClipped);

        // Places the new node at the current position right away instead of waiting for update.
        node.setPosition(position);

        node.setVisible(nVisible);
    }

    public void createScaledNode(Integer nSourceId,
            Integer nRows,
            Integer nColumns,
            Integer nFrameCount,
            float nFps,
            double nSpeed,
            boolean nLoops,
            Integer nLayer,
            Vec2 nScale,
            boolean nClipped,
            boolean nVisible) {
        if (node != null) {
            node.dispose();

            SpriteManager.getInstance().removeSprite(node);

            node = null;
        }

        scaled = true;

        node = SpriteManager.getInstance().addSprite(nSourceId.intValue(),
                nRows,
                nColumns,
                nFrameCount,
                nFps,
                nSpeed,
                nLoops,
                nLayer,
                nScale,
                nClipped);

        node.setPosition(position);

        node.setVisible(nVisible);
    }

    /**
     * The int casts truncate the position. For example, position (10.7, 20.2) with a 32x16 node
     * gives the rectangle (10, 20, 42, 36).
     */
    public void updateBounds() {
        if (node != null) {
            bounds.set((int)position.getX(),
                    (int)position.getY(),
                    (int)position.getX() + node.getWidth().intValue(),
                    (int)position.getY() + node.getHeight().intValue());
        }
    }

    public Vec2 getPosition() {
        return position;
    }

    public com.game.sprite2.Sprite getNode() {
        return node;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Does nothing once the node is gone, so calling it twice has no further effect.
     */
    public void releaseNode() {
        if (node != null) {
            node.dispose();

            SpriteManager.getInstance().removeSprite(node);

            node = null;
        }
    }
}
