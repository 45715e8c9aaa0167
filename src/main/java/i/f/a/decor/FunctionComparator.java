/*
 * Adapts a Kotlin two-argument function that returns Integer into a java.util.Comparator. The
 * constructor rejects a null function through Kotlin's non-null parameter check. compare unboxes
 * the function's result, so a null return throws NullPointerException.
 */
package i.f.a.decor;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionComparator<T> implements Comparator<T> {
    public final Function2<T, T, Integer> compareFunction;

    public FunctionComparator(Function2<? super T, ? super T, Integer> function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.compareFunction = (Function2<T, T, Integer>) function;
    }

    @Override
    public int compare(T t1, T t2) {
        return this.compareFunction.invoke(t1, t2).intValue();
    }
}
