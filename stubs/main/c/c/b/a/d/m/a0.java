// Stand-in for Play services' result-to-task bridge (obfuscated c.c.b.a.d.m.a0): completes the task with
// the converted response on success, else with the converted failure.
package c.c.b.a.d.m;

import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class a0 {

    private final BasePendingResult result;
    private final TaskCompletionSource source;
    private final b0 converter;
    private final p.b_2 failureConverter;

    public a0(BasePendingResult result, TaskCompletionSource source, b0 converter, p.b_2 failureConverter) {
        this.result = result;
        this.source = source;
        this.converter = converter;
        this.failureConverter = failureConverter;
    }

    @SuppressWarnings("unchecked")
    public void a() {
        if (result.success) {
            source.setResult(converter.a(result));
        } else {
            source.setException(failureConverter.a(result));
        }
    }
}
