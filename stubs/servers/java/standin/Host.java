package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.SmartConditionCoreService;

/**
 * Stand-in for the Android host's part in binding services (not the product's code). Robolectric
 * records bindService calls but creates no service, so this creates the app's bound services and
 * hands their binders to the app's service connections, as Android would. Call it before the main
 * looper first runs (the app binds in SoftApplication.onCreate; the binders are handed on when the
 * looper runs).
 */
public final class Host {

    private Host() {
    }

    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        bind(app, ChatService.class);
        bind(app, SmartConditionCoreService.class);
    }

    private static void bind(Application app, Class<? extends Service> cls) {
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.onBind(intent));
    }
}
