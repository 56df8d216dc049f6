package edu.belsavel.libmpt.providers;

import edu.belsavel.libmpt.plan.PointingAndOrient;

/**
 * Tells the planner whether a pointing has guide stars.
 */
public interface GuideStarService {

  boolean hasGuideStars(PointingAndOrient iPointing);

  /** A service that checks nothing and accepts every pointing. */
  static GuideStarService noGuideStars() {
    return p -> true;
  }
}
