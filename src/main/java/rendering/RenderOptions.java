/*
 * Contract for a set of rendering options that callers switch before rendering. It covers
 * verbosity, callbacks and handlers, modifiers, annotation output and exclusions, debug mode, name
 * normalization, built-ins, default values and parenthesization. The nested helper reads the two
 * parenthesization flags from whatever mode an implementation reports.
 */
package rendering;

import java.util.Set;

import rendering.b_2;
import rendering.e_2;
import rendering.k_2;
import rendering.m_2;

import x8.c_2;

public interface RenderOptions {
    /**
     * Both helpers go through getParenthesizationMode. For UNLESS_EMPTY, isArgumentsParenthesized
     * gives true and isAlwaysParenthesized gives false.
     */
    final class RenderOptionsHelper {
        public static boolean isArgumentsParenthesized(RenderOptions options) {
            return options.getParenthesizationMode().getParenthesized();
        }

        public static boolean isAlwaysParenthesized(RenderOptions options) {
            return options.getParenthesizationMode().getAlwaysParenthesized();
        }
    }

    void setVerbose(boolean verbose);

    boolean isVerbose();

    void setCallback(m_2 callback);

    void setRenderHandler(b_2 handler);

    void setModifiers(Set<? extends e_2> modifiers);

    void setAnnotationsRendered(boolean rendered);

    void setDebugMode(boolean debugMode);

    void setNormalizedNames(boolean normalizedNames);

    void setTypeRenderer(k_2 typeRenderer);

    void setPrintBuiltins(boolean printBuiltins);

    Set<c_2> getExcludedAnnotationClasses();

    void setExcludedAnnotationClasses(Set<c_2> classes);

    void setWithDefaultValues(boolean withDefaultValues);

    boolean isWithDefaultValues();

    ParenthesizationMode getParenthesizationMode();

    /**
     * Takes a boolean, while the matching getter returns a ParenthesizationMode; how the boolean
     * maps to a mode is up to the implementation.
     */
    void setAlwaysParenthesized(boolean alwaysParenthesized);
}
