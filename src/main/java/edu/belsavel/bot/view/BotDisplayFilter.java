/*
 * Holds one show/hide flag per Concern, all set to true at construction, and decides whether a
 * result is displayed. checkFilter takes the first Concern, in enum declaration order, that the
 * result has and returns that Concern's flag. A result with several concerns is therefore governed
 * only by the earliest one.
 */
package edu.belsavel.bot.view;

import edu.belsavel.bot.tool.BotCatalogResult;
import edu.belsavel.bot.tool.BotGalexResult;

import java.util.EnumMap;

/**
 * Maps Concerns to a boolean for display.
 */
public class BotDisplayFilter {

    private final EnumMap<BotGalexResult.Concern, Boolean> fFilters = new EnumMap<>(BotGalexResult.Concern.class);

    public BotDisplayFilter() {
        for (final BotGalexResult.Concern lConcern : BotGalexResult.Concern.values()) {
            fFilters.put(lConcern, true);
        }
    }

    public void update(BotGalexResult.Concern iConcern, boolean iBoolean) {
        fFilters.put(iConcern, iBoolean);
    }

    public boolean checkFilter(BotCatalogResult iBotResult) {
        for (final BotGalexResult.Concern lConcern : BotGalexResult.Concern.values()) {
            if (iBotResult.hasConcern(lConcern)) {
                return fFilters.get(lConcern);
            }
        }
        // results without any concern are always shown
        return true;
    }

    /**
     * The constructor puts every Concern into the map, so this lookup always finds its key.
     */
    public boolean shouldDisplay(BotGalexResult.Concern concern) {
        return fFilters.get(concern);
    }

    @Override
    public String toString() {
        return "Bot Filter: " + fFilters;
    }
}
