/*
 * Catalog client contract whose search returns MultiMagTarget entries for a position and a radius.
 */
package edu.belsavel.apt.multimagcatalogclients;

import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.sea.database.AstroDatabaseClient;
import gov.nasa.gsfc.util.resources.Resourceable;

public interface MultiMagCatalogClient extends AstroDatabaseClient,
      Resourceable {

   MultiMagTarget[] getCatalogEntries(Coords iPosition, double iRadius) throws Exception;

}
