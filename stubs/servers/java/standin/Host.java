package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.SmartConditionCoreService;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.service.util.CoreServiceHandler;

/**
 * Stand-in for the Android host's part in binding services (not the product's code). Robolectric
 * records bindService calls but creates no service, so this creates the app's bound services and
 * hands their binders to the app's service connections, as Android would: to the binds that
 * SoftApplication.onCreate made before this ran, and to every later bind.
 */
public final class Host {

    private Host() {
    }

    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder chat = bind(app, ChatService.class);
        IBinder core = bind(app, SmartConditionCoreService.class);
        // Robolectric answered the binds made before this with no binder; they are delivered now.
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            Class<?> owner = connection.getClass().getEnclosingClass();
            if (owner == ChatServiceHandler.class) {
                connection.onServiceConnected(new ComponentName(app, ChatService.class), chat);
            } else if (owner == CoreServiceHandler.class) {
                connection.onServiceConnected(new ComponentName(app, SmartConditionCoreService.class), core);
            }
        }
    }

    private static IBinder bind(Application app, Class<? extends Service> cls) {
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
        return binder;
    }
}
