package gov.nasa.gsfc.sea.database;

import gov.nasa.gsfc.sea.science.AstroObjectType;
import gov.nasa.gsfc.sea.science.Target;
import gov.nasa.gsfc.util.resources.DataContainer;
import gov.nasa.gsfc.util.resources.Resourceable;

import java.io.IOException;

import javax.swing.JPanel;

/**
 * A guide-star catalog client: cone searches around a position, a panel of query options, and
 * set-up from resources (keys "ServerName", "ScriptLocation", "ShortDatabaseName").
 */
public abstract class STScIGuidestarClient extends AbstractGuidestarClient implements Resourceable {

    protected static final String SERVER_NAME_PROPERTY = "ServerName";
    protected static final String SCRIPT_LOCATION_PROPERTY = "ScriptLocation";
    protected static final String SHORT_DATABASE_NAME_PROPERTY = "ShortDatabaseName";

    /** The query options panel, built by subclasses. */
    protected JPanel queryPanel = null;

    public JPanel getQueryOptionsPanel() {
        return queryPanel;
    }

    /** The objects within iRadiusArcMin arcminutes of (iRa, iDec) in degrees. */
    public abstract Target[] searchNearPosition(double iRa, double iDec, double iRadiusArcMin) throws IOException;

    @Override
    public void initFromResources(DataContainer iData) {
        if (iData.containsDataKey(SERVER_NAME_PROPERTY)) {
            setServerName(iData.getDataValueAsString(SERVER_NAME_PROPERTY));
        }
        if (iData.containsDataKey(SCRIPT_LOCATION_PROPERTY)) {
            setScriptLocation(iData.getDataValueAsString(SCRIPT_LOCATION_PROPERTY));
        }
        if (iData.containsDataKey(SHORT_DATABASE_NAME_PROPERTY)) {
            setShortDatabaseName(iData.getDataValueAsString(SHORT_DATABASE_NAME_PROPERTY));
        }
    }

    @Override
    public boolean isAutoInitialize() {
        return true;
    }

    /** iUrl with the characters a query string may not hold as they are (spaces, '+' in values) escaped. */
    protected String encodeCgiString(String iUrl) {
        StringBuilder lResult = new StringBuilder(iUrl.length());
        int lQuery = iUrl.indexOf('?');
        for (int i = 0; i < iUrl.length(); i++) {
            char c = iUrl.charAt(i);
            if (c == ' ') {
                lResult.append("%20");
            } else if (c == '+' && lQuery >= 0 && i > lQuery) {
                lResult.append("%2B");
            } else {
                lResult.append(c);
            }
        }
        return lResult.toString();
    }

    /**
     * The object type for a catalog class code: 0 star, 1 galaxy, 2 blend, 3 non-star,
     * 4 unclassified, 5 defect; a type name ("Star", "Galaxy"...) is accepted too; others are unknown.
     */
    protected AstroObjectType determineObjectType(String iType) {
        String lType = iType == null ? "" : iType.trim();
        return switch (lType.toLowerCase()) {
            case "0", "star" -> AstroObjectType.STAR;
            case "1", "galaxy" -> AstroObjectType.GALAXY;
            case "2", "blend" -> AstroObjectType.BLEND;
            case "3", "nonstar" -> AstroObjectType.NON_STAR;
            case "4", "unclassified" -> AstroObjectType.UNCLASSIFIED;
            case "5", "defect" -> AstroObjectType.DEFECT;
            default -> AstroObjectType.UNKNOWN;
        };
    }
}
