/*
 * A sprite that owns several named animated nodes and shows one of them at a time. addNode creates
 * animated sprites through SpriteManager and files them by name. showNode hides the current node
 * and makes the named one current, rewound and visible, so the inherited update moves only the
 * shown node. releaseNode unregisters every node in the order it was added.
 */
package com.game.sprite;

import com.b.geometry.Vec2;
import com.game.sprite2.AnimatedSprite;
import com.game.sprite2.SpriteManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpriteGroup extends Sprite {
    protected String currentName = "";
    /**
     * Maps each name to its sprite. The inherited node field points at one of these values, or at
     * none.
     */
    protected Map nodes = null;
    /**
     * Keeps the insertion order that releaseNode follows.
     */
    protected ArrayList nodeNames = null;

    public SpriteGroup(Vec2 nPosition) {
        super(nPosition);

        nodes = new HashMap();
        nodeNames = new ArrayList();
    }

    /**
     * With an unknown name, the current node is still hidden and stays current, so nothing is
     * visible afterwards.
     */
    public void showNode(String nName) {
        if (node != null) {
            node.setVisible(false);
        }

        if (nodes.containsKey(nName)) {
            currentName = nName;

            node = (com.game.sprite2.Sprite)nodes.get(currentName);

            node.reset();

            node.setVisible(true);
        }
    }

    /**
     * Changes the animation speed whether or not the node is shown; an unknown name is ignored.
     */
    public void updateNode(String nName, double nSpeed) {
        if (nodes.containsKey(nName)) {
            AnimatedSprite nSprite = (AnimatedSprite)nodes.get(nName);

            nSprite.setSpeed(nSpeed);
        }
    }

    public void addNode(String nName,
            Integer nSourceId,
            Integer nRows,
            Integer nColumns,
            Integer nFrameCount,
            float nFps,
            double nSpeed,
            boolean nLoops,
            Integer nLayer,
            Vec2 nScale,
            boolean nClipped) {
        // releaseNode sets these to null, so they are recreated here to let the group be filled
        // again.
        if (nodes == null) {
            nodes = new HashMap();
            nodeNames = new ArrayList();
        }

        // A duplicate name keeps the first sprite, and no new sprite is created.
        if (!nodes.containsKey(nName)) {
            com.game.sprite2.Sprite nSprite =
                    SpriteManager.getInstance().addSprite(nSourceId.intValue(),
                            nRows,
                            nColumns,
                            nFrameCount,
                            nFps,
                            nSpeed,
                            nLoops,
                            nLayer,
                            nScale,
                            nClipped);

            nodes.put(nName, nSprite);
            nodeNames.add(nName);
        }
    }

    @Override
    public void releaseNode() {
        if (nodes != null) {
            for (int i = 0; i < nodeNames.size(); i++) {
                com.game.sprite2.Sprite nSprite = (com.game.sprite2.Sprite)nodes.get(nodeNames.get(i));

                SpriteManager.getInstance().removeSprite(nSprite);
            }

            nodes.clear();
            nodeNames.clear();
        }

        nodes = null;
        nodeNames = null;
    }
}
