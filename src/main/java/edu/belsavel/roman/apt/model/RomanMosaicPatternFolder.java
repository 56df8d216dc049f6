/*
 * Folder of mosaic patterns whose creation action numbers each new pattern one above the highest
 * existing pattern number.
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.CreationAction;

import java.util.List;

/**
 * The folder of a Roman proposal's mosaic patterns.
 */
public class RomanMosaicPatternFolder extends AbstractTinaDocumentElement {

    public RomanMosaicPatternFolder() {
        fActions = List.of(new CreationAction<RomanMosaicPattern>(RomanMosaicPattern.class, this,
                "New Mosaic Pattern", null, "Adds a pattern of rows and columns of WFI tiles.") {
            @Override
            public RomanMosaicPattern makeInstance() {
                RomanMosaicPattern lPattern = new RomanMosaicPattern();
                // Unnumbered patterns count as 0 and no patterns gives 0, so the first pattern
                // gets 1; with patterns 1 and 4 present the next is 5, so gaps are not reused.
                lPattern.setNumber(getChildren(RomanMosaicPattern.class).stream()
                        .mapToInt(p -> p.getNumber() == null ? 0 : p.getNumber()).max().orElse(0) + 1);
                return lPattern;
            }
        });
        Cosi.completeInitialization(this, RomanMosaicPatternFolder.class);
    }

    @Override
    public String getTypeName() {
        return "Mosaic Patterns";
    }

    public List<RomanMosaicPattern> getMosaicPatterns() {
        return getChildren(RomanMosaicPattern.class);
    }
}
