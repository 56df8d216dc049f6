/*
 * Lets the mosaic pattern folder accept a drop only of a RomanMosaicPattern, and only while its
 * delegate is editable; the drop location is not considered.
 */
package edu.belsavel.roman.apt.tree;

import edu.belsavel.roman.apt.model.RomanMosaicPattern;
import edu.belsavel.roman.apt.model.RomanMosaicPatternFolder;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.tree.FixedTdeTreeRules;

public class RomanMosaicPatternsTreeRules extends FixedTdeTreeRules<RomanMosaicPatternFolder> {
    @Override
    protected boolean isDropPermitted(TinaDocumentElement iElement, int iLocation) {
        return ((iElement instanceof RomanMosaicPattern) && getDelegate().isEditable());
    }
}
