// Stand-in for PermissionGen: with(activity).addRequestCode(n).permissions(...).request() calls
// the activity's @PermissionSuccess(requestCode = n) method when all are already granted, else
// asks the system for them; onRequestPermissionsResult then calls the @PermissionSuccess or the
// @PermissionFail method for that code.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PermissionGen {

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, requestCode);
                return;
            }
        }
        invoke(activity, PermissionSuccess.class, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
            String[] permissions, int[] grantResults) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        invoke(activity, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    // Calls the target's no-argument method carrying the given annotation with this request code.
    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                if (annotation == null || codeOf(annotation) != requestCode) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException
                            ? (RuntimeException) cause : new RuntimeException(cause);
                }
                return;
            }
        }
    }

    private static int codeOf(Annotation annotation) {
        return annotation instanceof PermissionSuccess
                ? ((PermissionSuccess) annotation).requestCode()
                : ((PermissionFail) annotation).requestCode();
    }
}
