package i.f.a.decor;

import java.util.Comparator;

import k.q.b.Function2;
import k.q.c.Intrinsics;

@k.Metadata
public final class FunctionComparator<T> implements Comparator<T> {
    public final Function2<T, T, Integer> compareFunction;

    public FunctionComparator(Function2<? super T, ? super T, Integer> function) {
        Intrinsics.f(function, "function");
        this.compareFunction = (Function2<T, T, Integer>) function;
    }

    @Override
    public int compare(T t1, T t2) {
        return this.compareFunction.invoke(t1, t2).intValue();
    }
}
