package edu.belsavel.apt.tree;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.FixedTdeTreeRules;

/**
 * Tree rules of a target folder that is shown only while it holds targets: an empty folder has no
 * node.
 */
public class AutoInvisibleTargetFolderTreeRules<T extends TinaDocumentElement> extends FixedTdeTreeRules<T> {

    @Override
    public boolean isVisible() {
        return super.isVisible() && !getDelegate().getChildren().isEmpty();
    }
}
