/*
 * Returns fixed iterators of coroutine service implementations, in the form
 * java.util.ServiceLoader gives. Each is an iterator over ready instances, with any failure while
 * building them wrapped in a ServiceConfigurationError.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import xxx.imrock.wq.app.GlobalCoroutineExceptionHandler;

public final class ServiceLoaders {

    public static Iterator coroutineExceptionHandlers() {
        try {
            // Iteration keeps this order, with the global handler ahead of the Android
            // pre-handler.
            return Arrays.asList(new CoroutineExceptionHandler[]{new GlobalCoroutineExceptionHandler(), new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
    }

    public static Iterator mainDispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
    }
}
