/*
 * Lets a region-target folder in the tree accept a drop only of a RomanRegionTarget, and only
 * while its delegate is editable; any other element is refused.
 */
package edu.belsavel.roman.apt.tree;

import edu.belsavel.apt.tree.AutoInvisibleTargetFolderTreeRules;
import edu.belsavel.roman.apt.model.RomanRegionTarget;
import edu.belsavel.roman.apt.model.RomanRegionTargetFolder;
import edu.belsavel.tina.model.TinaDocumentElement;

public class RomanRegionTargetFolderTreeRules extends AutoInvisibleTargetFolderTreeRules<RomanRegionTargetFolder> {

    @Override
    public boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return ((iElement instanceof RomanRegionTarget) && getDelegate().isEditable());
    }
}
