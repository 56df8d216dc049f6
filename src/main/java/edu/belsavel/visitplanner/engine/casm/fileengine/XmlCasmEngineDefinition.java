package edu.belsavel.visitplanner.engine.casm.fileengine;

import edu.belsavel.schedulability.model.StConstraintDescription;
import edu.belsavel.schedulability.model.StConstraintList;
import edu.belsavel.schedulability.model.StModelException;
import edu.belsavel.schedulability.model.StObservatoryRestrictionDescription;
import edu.belsavel.schedulability.model.StObserverRequirementDescription;
import edu.belsavel.visitplanner.engine.casm.CasmEngineDefinition;
import edu.belsavel.visitplanner.engine.casm.CasmEngineException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * A CASM engine definition that is read from XML.
 *
 *
 */
public class XmlCasmEngineDefinition implements CasmEngineDefinition {

    /**
     * The root element of the definition must carry exactly this name, or construction fails.
     */
    private static final String ROOT_ELEMENT = "CasmFileEngineDefinition".intern();

    private String fControlFileNameRoot = null;
    private String fCycle = null;
    private String fInstallationDirectory = null;
    private String fProgramFileName = null;

    private final StConstraintList fSupportedConstraints = new StConstraintList();


    /**
     * The name is resolved as a classpath resource relative to the CasmFileEngine class, not as a
     * file system path. Read errors from the stream propagate as IOException.
     */
    public XmlCasmEngineDefinition(String iXmlFileName) throws CasmEngineException, IOException {

        // Load this document into JDOM.
        InputStream lInstream = CasmFileEngine.class.getResourceAsStream(iXmlFileName);

        SAXBuilder builder = new SAXBuilder();
        Document lDocument = null;
        try {
            lDocument = builder.build(lInstream);
        } catch (JDOMException lException) {
            // Only the parser's message is carried into the CasmEngineException.
            throw new CasmEngineException("Could not read definition: " + lException.getMessage());
        } finally {
            if (lInstream != null) {
                lInstream.close();
            }
        }
        Element lRootElement = lDocument.getRootElement();
        if (!lRootElement.getName().equals(ROOT_ELEMENT)) {
            throw new CasmEngineException("Root element must be \"" + ROOT_ELEMENT + "\"");
        }


        // Read the installation directory.
        fInstallationDirectory = lRootElement.getChildTextTrim("CasmInstallationDirectory");


        // Read the program file name.
        fProgramFileName = lRootElement.getChildTextTrim("CasmProgramFileName");
        // Read the cycle.
        fCycle = lRootElement.getChildTextTrim("Cycle");
        // Read the control file name root.
        fControlFileNameRoot = lRootElement.getChildTextTrim("CasmControlFileNameRoot");

        // Read the list of supported constraints.
        List lSupportedConstraintsElements = lRootElement.getChild("SupportedConstraints").getChildren("Constraint");
        for (int lConstraintsIndex = 0; lConstraintsIndex < lSupportedConstraintsElements.size(); lConstraintsIndex++) {

            Element lConstraintElement = (Element) lSupportedConstraintsElements.get(lConstraintsIndex);

            // A constraint without a Name element is passed on with a null name.
            String lName = lConstraintElement.getChildTextTrim("Name");

            // Each constraint must contain both ObservatoryRestrictions and ObserverRequirements
            // elements, even if they are empty, or this throws NullPointerException.
            Element lObservatoryRestrictionsElement = lConstraintElement.getChild("ObservatoryRestrictions");
            List lObservatoryRestrictionElements = lObservatoryRestrictionsElement.getChildren("ObservatoryRestriction");
            List<StObservatoryRestrictionDescription> lObservatoryRestrictions = new Vector<StObservatoryRestrictionDescription>();
            for (int lRestrictionsIndex = 0; lRestrictionsIndex < lObservatoryRestrictionElements.size(); lRestrictionsIndex++) {
                Element lObservatoryRestrictionElement = (Element) lObservatoryRestrictionElements.get(lRestrictionsIndex);
                lObservatoryRestrictions.add(new StObservatoryRestrictionDescription(lObservatoryRestrictionElement.getTextTrim()));
            }

            Element lObserverRequirementsElement = lConstraintElement.getChild("ObserverRequirements");
            List lObserverRequirementsElements = lObserverRequirementsElement.getChildren("ObserverRequirement");
            List<StObserverRequirementDescription> lObserverRequirements = new Vector<StObserverRequirementDescription>();
            for (int lRequirementsIndex = 0; lRequirementsIndex < lObserverRequirementsElements.size(); lRequirementsIndex++) {
                Element lObserverRequirementElement = (Element) lObserverRequirementsElements.get(lRequirementsIndex);
                lObserverRequirements.add(new StObserverRequirementDescription(lObserverRequirementElement.getTextTrim()));
            }
            // Any StModelException is turned into an unchecked IllegalStateException, so
            // construction is abandoned at the first failing constraint.
            try {
                fSupportedConstraints.add(new StConstraintDescription(lName, lObserverRequirements, lObservatoryRestrictions));
            } catch (StModelException lException) {
                System.out.println("This should never happen because the exception is thrown if requirements or restrictions are not passed "
                        + "in. But, they are here, so there should be no problem.");
                throw new IllegalStateException("Couldn't Add Constraint.", lException);
            }

        }

    }

    /**
     * Get the root character string that is used to derive control file names.
     * @return The root character string that is used to derive control file names.
     */
    @Override
    public String getControlFileNameRoot() {
        return fControlFileNameRoot;
    }

    /**
     * Get the cycle that is passed to CASM.
     * @return The cycle that is passed to CASM.
     */
    @Override
    public String getCycle() {
        return fCycle;
    }

    /**
     * Get the name of the directory in which CASM is installed.
     * @return The name of the directory in which CASM is installed.
     */
    @Override
    public String getInstallationDirectory() {

        // If an alternate directory is provided by the runtime environment, use that.

        String lLispPrograms = System.getProperty("lisp.programs");
        // A non-empty lisp.programs system property overrides the XML value, and an empty one is
        // ignored. For example, "X" gives "X/casm".
        if (lLispPrograms != null && !lLispPrograms.isEmpty()) return lLispPrograms + "/casm";

        // Use the default value.
        return fInstallationDirectory;
    }

    /**
     * Gets the name of the CASM program file.
     * @return The name of the CASM program file.
     */
    @Override
    public String getProgramFileName() {
        return fProgramFileName;
    }

    /**
     * Gets the list of constraints supported by this engine.
     * @return The list of constraints supported by this engine.
     */
    @Override
    public StConstraintList getSupportedConstraints() {
        // This returns the internal list itself, so changes made by a caller change this
        // definition.
        return fSupportedConstraints;
    }

    /**
     * Test method to make sure the supplied XML can be read.
     * @param iArguments Command line parameters - ignored.
     * @throws Exception Any problems test method runs into.
     */
    public static void main(String[] iArguments) throws Exception {

        XmlCasmEngineDefinition lDefinition = new XmlCasmEngineDefinition("CasmFileEngineDefinition.xml");

        // If the installation directory is null, File uses the program file name alone.
        System.out.println("Command: " + new File(lDefinition.getInstallationDirectory(), lDefinition.getProgramFileName()).getAbsolutePath());
        System.out.println("Cycle: " + lDefinition.getCycle());
        System.out.println("Control File Name Root: " + lDefinition.getControlFileNameRoot());
        System.out.println("Constraints: " + lDefinition.getSupportedConstraints());

        System.out.println("Done");

    }
}
