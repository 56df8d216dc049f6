/*
 * Lets a fixed-target folder in the tree accept a drop only of a RomanFixedTarget, and only while
 * its delegate is editable; any other element is refused.
 */
package edu.belsavel.roman.apt.tree;

import edu.belsavel.apt.tree.AutoInvisibleTargetFolderTreeRules;
import edu.belsavel.roman.apt.model.RomanFixedTarget;
import edu.belsavel.roman.apt.model.RomanFixedTargetFolder;
import edu.belsavel.tina.model.TinaDocumentElement;

public class RomanFixedTargetFolderTreeRules extends AutoInvisibleTargetFolderTreeRules<RomanFixedTargetFolder> {

    @Override
    public boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return ((iElement instanceof RomanFixedTarget) && getDelegate().isEditable());
    }
}
