// Stands in for install4j's installer, which install4j's compiler builds and which is not served:
// it runs the named actions on one InstallerContext, as an installer's action sequence does.
package com.zalvevio.stubs;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Usage: Installer INSTALLDIR [NAME=VALUE ...] ACTION ...
 * NAME=VALUE sets a compiler variable; a simple action name means com.zalvevio.installer.NAME.
 */
public class Installer {

    /** The context the actions are given: it answers only what they call, and throws for anything else. */
    public static InstallerContext context(File installationDirectory, Map<String, String> compilerVariables,
                                           Map<String, Object> variables) {
        return (InstallerContext) Proxy.newProxyInstance(Installer.class.getClassLoader(),
                new Class<?>[]{InstallerContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getInstallationDirectory": return installationDirectory;
                        case "getCompilerVariable": return compilerVariables.get((String) args[0]);
                        case "getVariable": return variables.get((String) args[0]);
                        case "setVariable": return variables.put((String) args[0], args[1]);
                        case "getVariableNames": return variables.keySet();
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> compilerVariables = new TreeMap<>();
        Map<String, Object> variables = new TreeMap<>();
        InstallerContext context = context(new File(args[0]), compilerVariables, variables);
        for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
            int equals = arg.indexOf('=');
            if (equals > 0) {
                compilerVariables.put(arg.substring(0, equals), arg.substring(equals + 1));
                continue;
            }
            String name = arg.contains(".") ? arg : "com.zalvevio.installer." + arg;
            InstallAction action = (InstallAction) Class.forName(name).getDeclaredConstructor().newInstance();
            action.init(context);
            System.out.println(name + ".install: " + action.install(context));
        }
        variables.forEach((name, value) -> System.out.println(name + " = "
                + (value instanceof String[] ? Arrays.toString((String[]) value) : value)));
    }
}
