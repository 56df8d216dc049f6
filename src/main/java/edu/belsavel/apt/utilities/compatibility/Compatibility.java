/*
 * Keeps a static registry of version-tracked projects keyed by name and uses it to decide whether
 * annotated classes fit the running versions. Projects are registered once through defineProject
 * and fetched by project. isCompatible reads a class's CompatibleWith annotation and asks the
 * named project whether its current version lies in the half-open range from equalOrAfter up to
 * before. compatibilityDiagnostic reports a failing class through DiagnosticManager. A project
 * must be defined before any class naming it is checked, or the lookup throws
 * IllegalStateException.
 */
package edu.belsavel.apt.utilities.compatibility;

import com.google.common.base.Preconditions;

import edu.belsavel.CoSI.collections.CosiMap;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

public class Compatibility {
    private static final Map<String, Project> sProjects = CosiMap.linkedHashMap("Compatibility Project Map");

    public static Project defineProject(String iProject, String iDefaultVersion, Project.VersionComparator iComparator) {
        // Short form: the project name also serves as the system property suffix, and the minimum
        // version is "0".
        return defineProject(iProject, iProject, iDefaultVersion, "0", iComparator);
    }

    public static Project defineProject(String iProject, String iProperty, String iDefaultVersion, String iMinVersion, Project.VersionComparator iComparator) {
        Preconditions.checkNotNull(iProject);
        Preconditions.checkNotNull(iComparator);
        Preconditions.checkNotNull(iDefaultVersion);

        // Names are unique, so a second definition of the same name fails instead of replacing the
        // first.
        if (sProjects.containsKey(iProject)) {
            throw new IllegalStateException(iProject + " is already defined.");
        }
        sProjects.put(iProject, new Project(iProject, iProperty, iDefaultVersion, iMinVersion, iComparator));
        return sProjects.get(iProject);
    }

    public static Project project(String iProject) {
        Preconditions.checkNotNull(iProject);

        if (!sProjects.containsKey(iProject)) {
            throw new IllegalStateException(iProject + " is not a defined project.");
        }
        return sProjects.get(iProject);
    }

    public static Collection<Project> getProjects() {
        return Collections.unmodifiableCollection(sProjects.values());
    }

    public static boolean isCompatible(Class<?> iClass) {
        // A class without the annotation counts as compatible.
        return Optional.ofNullable(iClass.getAnnotation(CompatibleWith.class))
                .map(cw -> Compatibility.project(cw.project()).between(cw.equalOrAfter(), cw.before())).orElse(true);
    }

    @SuppressWarnings("ConstantConditions")
    public static void compatibilityDiagnostic(Diagnosable iDiagnosable) {
        Class<? extends Diagnosable> lClass = iDiagnosable.getClass();
        // The final argument is true only when the class falls outside its project's version
        // range.
        String project = lClass.isAnnotationPresent(CompatibleWith.class) ? lClass.getAnnotation(CompatibleWith.class).project() : null;
        DiagnosticManager.ensureDiagnostic(iDiagnosable, "Compatibility", "Compatibility", Severity.ERROR, iDiagnosable + " is not compatible with " + project, null, !isCompatible(lClass));
    }

}
