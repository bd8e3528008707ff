/*
 * Wraps a non-null list of Translator values and returns it as given.
 */
package translators;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import types.Translator;

public final class TranslatorList {
    private final List<Translator> translators;

    public TranslatorList(List<? extends Translator> translators) {
        // A null list throws at construction, and the list is stored without being copied.
        Intrinsics.checkNotNullParameter(translators,"translators");
        this.translators = (List<Translator>) translators;
    }

    public final List<Translator> getTranslators() {
        return this.translators;
    }
}
