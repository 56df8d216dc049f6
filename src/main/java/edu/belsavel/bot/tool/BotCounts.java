/*
 * Tallies bot results in two ways: a per-result count for each concern category, and sets of
 * distinct object IDs for each category. updateCounts files each result under the first of its
 * health, science, safe or unknown checks that holds, bumping that category's count and moving the
 * object ID into the lowest-index set it has reached. The object-set figures serve the summary
 * interface, where a null concern asks for the total across categories.
 */
package edu.belsavel.bot.tool;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BotCounts implements BotCatalogResultSummary.BotCountRateSummary {

    /**
     * Number of results classified into each concern index; one result adds to one entry, or to
     * none if no check holds.
     */
    protected int[] fConcernCounts = new int[BotConcerns.CONCERN_COUNT];
    /**
     * One set of object IDs per concern index; updateObjectCounts keeps each ID in at most one
     * set, so set sizes count distinct objects.
     */
    protected HashSet[] fObjectCounts = new HashSet[BotConcerns.CONCERN_COUNT];

    public BotCounts()  {
        for (int i = 0; i < fObjectCounts.length; i++) {
            fObjectCounts[i] = new HashSet();
        }
        // The sets must already exist here, since clear empties each one.
        clear();
    }

    public void clear() {
        for (int i = 0; i < fConcernCounts.length; i++) {
            this.fConcernCounts[i] = 0;
            this.fObjectCounts[i].clear();

        }
    }


    /**
     * The checks are ordered, so a result flagged with both health and science concerns counts
     * only as health; a result passing none of the four checks changes nothing.
     */
    public void updateCounts(BotResult iBotResult) {
        if (iBotResult.hasHealthConcern()) {
            fConcernCounts[BotConcerns.CONCERN_ID_HEALTH]++;
            updateObjectCounts(iBotResult.getObjectID(), BotConcerns.CONCERN_ID_HEALTH);
        } else if (iBotResult.hasScienceConcern()) {
            fConcernCounts[BotConcerns.CONCERN_ID_SCIENCE]++;
            updateObjectCounts(iBotResult.getObjectID(), BotConcerns.CONCERN_ID_SCIENCE);
        } else if (iBotResult.isSafe()) {
            fConcernCounts[BotConcerns.CONCERN_ID_SAFE]++;
            updateObjectCounts(iBotResult.getObjectID(), BotConcerns.CONCERN_ID_SAFE);
        } else if (iBotResult.hasUnknownConcern()) {
            fConcernCounts[BotConcerns.CONCERN_ID_UNKNOWN]++;
            updateObjectCounts(iBotResult.getObjectID(), BotConcerns.CONCERN_ID_UNKNOWN);
        }

    }

    /**
     * Keeps the ID in the set with the lowest concern index seen so far. Example: ID X reported at
     * index 2 lands in set 2; a later report at index 0 finds X in no set up to 0, adds it to set
     * 0 and removes it from set 2; a further report at index 3 finds X in set 0, so it is neither
     * added nor moved.
     */
    protected void updateObjectCounts(String sGSC2ID, int iConcernID) {
        boolean bFound = false;
        for (int i=0; i<= iConcernID; i++) {
            bFound = fObjectCounts[i].contains(sGSC2ID);
            if (bFound) {
                break;
            }

        }
        if (!bFound)    fObjectCounts[iConcernID].add(sGSC2ID);


        // Removing the ID from every higher-index set is what keeps it in a single set.
        for (int j=iConcernID+1; j<fObjectCounts.length; j++) {
            fObjectCounts[j].remove(sGSC2ID);
        }
    }

    public int getHealthObjectsCount() {
        return this.fObjectCounts[BotConcerns.CONCERN_ID_HEALTH].size() ;
    }

    public int getScienceObjectsCount() {
        return this.fObjectCounts[BotConcerns.CONCERN_ID_SCIENCE].size() ;
    }

    public int getSafeObjectsCount() {
        return this.fObjectCounts[BotConcerns.CONCERN_ID_SAFE].size() ;
    }

    public int getUnknownObjectsCount() {
        return this.fObjectCounts[BotConcerns.CONCERN_ID_UNKNOWN].size() ;
    }

    /**
     * Sums the set sizes; because each ID sits in one set, this equals the number of distinct
     * objects counted.
     */
    public int getTotalObjectsCount() {
        int nTotal = 0;
        for (int i = 0; i < fObjectCounts.length; i++) {
            nTotal += fObjectCounts[i].size() ;
        }
        return nTotal;
    }


    public int getHealthConcernsCount() {
        return this.fConcernCounts[BotConcerns.CONCERN_ID_HEALTH];
    }

    public int getScienceConcernsCount() {
        return this.fConcernCounts[BotConcerns.CONCERN_ID_SCIENCE];
    }

    public int getSafeConcernsCount() {
        return this.fConcernCounts[BotConcerns.CONCERN_ID_SAFE];
    }

    public int getUnknownConcernsCount() {
        return this.fConcernCounts[BotConcerns.CONCERN_ID_UNKNOWN];
    }

    /**
     * iConcernID must be an index below CONCERN_COUNT or the array access throws.
     */
    public int getConcernsCount(int iConcernID) {
        return this.fConcernCounts[iConcernID];
    }

    /**
     * Lists per-result counts in index order, e.g. counts 3, 0, 5, 1 give "[ 3 0 5 1]".
     */
    public String toString() {

        String me = "[";
        for (int i : this.fConcernCounts) {
            me += " " + i;
        }
        me += "]";
        return me;
    }

    /**
     * Answers with distinct-object counts, not per-result counts; a null concern gives the total
     * over all categories.
     */
    @Override
    public int getConcernCount(BotGalexResult.Concern concern) {
        if (concern == null) {
            return getTotalObjectsCount();
        }
        switch (concern) {
            case HEALTH_SAFETY:
                return getHealthObjectsCount();
            case SAFE:
                return getSafeObjectsCount();
            case SCIENCE:
                return getScienceObjectsCount();
            case UNKNOWN:
                return getUnknownObjectsCount();
            default:
                throw new IllegalArgumentException("Don't know about concern type: " + concern);
        }
    }

    /**
     * Reports every value of the concern enum, in declaration order.
     */
    @Override
    public List<BotGalexResult.Concern> getConcerns() {
        return Arrays.asList(BotGalexResult.Concern.values());
    }
}
