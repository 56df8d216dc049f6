package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpDataUnavailableException;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.utilities.ExceptionStack;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.propertyregistration.ObjectProperty;
import edu.belsavel.utilities.propertyregistration.PropertyRegistrar;
import edu.belsavel.utilities.propertyregistration.PropertyRegistrarAdapter;
import edu.belsavel.utilities.propertyregistration.RegisteredPropertyListener;
import edu.belsavel.visitplanner.engine.DefaultVpEngine;
import edu.belsavel.visitplanner.engine.VpEngineException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Combines the default validation with SpikeVisitChecker results and reports one Casm version read
 * from a bundled resource.
 */
public abstract class CasmEngine<T extends VpVisit> extends DefaultVpEngine<T> {

    /**
     * Static, so one registrar is shared by every engine instance and all visits registered
     * through any of them.
     */
    private static final PropertyRegistrar VISIT_LISTENER = new PropertyRegistrarAdapter();
    private static final String VERSION_FILE = "/resources/casm/version.properties";

    /**
     * Runs on every construction; a missing resource or key makes the constructor throw
     * UnsupportedOperationException.
     */
    private String CASM_VERSION = getVersionFromFile();

    @Override
    public void addVisitListener(RegisteredPropertyListener iListener, StVisit iVisit) {

        // The visit is registered before the listener is attached so the registrar already knows
        // it.
        VISIT_LISTENER.register(new ObjectProperty[]{new ObjectProperty(iVisit)}, iVisit);
        VISIT_LISTENER.addRegisteredPropertyListener(iListener, iVisit);
    }

    @Override
    public List<List<VpVisit>> getLinkSets(List iVisits) throws VpDataUnavailableException {

        LinkSetMaker lMaker = new LinkSetMaker(iVisits);

        return lMaker.getLinkSets();

    }

    @Override
    public void removeVisitListener(RegisteredPropertyListener iListener, StVisit iVisit) {
        // Removal runs in the reverse order of addVisitListener: listener first, then the visit.
        VISIT_LISTENER.removeRegisteredPropertyListener(iListener, iVisit);
        VISIT_LISTENER.unregister(iVisit);
    }

    @Override
    public Diagnostic[][] validate(List<VpVisit> iVisits) throws VpEngineException {
        // Get the problems part way up the food chain.
        Diagnostic[][] lAllSuperProblems = super.validate(iVisits);
        // Get the problems down here towards the bottom of the USS.
        Diagnostic[][] lAllSubProblems = null;
        try {
            // Turns out the List<T extends Visit> in the argument iVisits
            // prevents us from using it as a a SpikeVisit[] so to get an
            // array from the list I copy it manually by making a
            // SpikeVisit[] form the List. For some reason it won't let me
            // cast the array itself so I cast the members and put them
            // into the array.
            SpikeVisit[] lSpikeVisits = new SpikeVisit[iVisits.size()];
            for (int i = 0; i < iVisits.size(); i++) {
                // Every element must be a SpikeVisit; a ClassCastException is wrapped by the catch
                // below.
                lSpikeVisits[i] = (SpikeVisit) iVisits.get(i);
            }
            lAllSubProblems = SpikeVisitChecker.check(lSpikeVisits, this);
        } catch (Throwable lThrowable) {
            throw new VpEngineException("Could not validate visits: "
                    + ExceptionStack.getStackTrace(lThrowable));
        }

        // Combine and return the two sets of problems
        Diagnostic[][] lAllProblems = new Diagnostic[iVisits.size()][];
        // Both arrays are indexed by visit position. Per visit, super problems come first: 2 super
        // and 1 sub give 3 entries.
        for (int i = 0; i < iVisits.size(); i++) {
            List<Diagnostic> lVisitProblems = new Vector<>();
            // this array may be of lenght zero if there are no problems,
            // but it won't be null.
            lVisitProblems.addAll((Arrays.asList(lAllSuperProblems[i])));
            lVisitProblems.addAll((Arrays.asList(lAllSubProblems[i])));
            lAllProblems[i] = lVisitProblems.toArray(new Diagnostic[0]);
        }
        return lAllProblems;
    }

    private String getVersionFromFile() {
        try {
            // Load input stream for version properties
            final Properties lProperties = new Properties();
            final InputStream lResource = CasmEngine.class.getResourceAsStream(VERSION_FILE);
            if (lResource == null) {
                // A missing resource is reported the same way as a missing key.
                throw new IOException();
            }

            // Load the properties from the InputStream
            try {
                lProperties.load(lResource);
            } finally {
                lResource.close();
            }

            // Get the version from the properties
            final String lVersion = lProperties.getProperty("casm.version", null);
            if (lVersion == null) {
                throw new IOException();
            }

            // Return the trimmed version string
            return lVersion.trim();
        } catch (IOException ex) {
            throw new UnsupportedOperationException("Error loading " + VERSION_FILE, ex);
        }
    }

    @Override
    public String getVersion(StVisit iVisit) {
        // Every visit gets the same version.
        return CASM_VERSION;
    }
}
