// Stand-in for the host: the code generator's project setting read by the plug-in.
package com.st.microxplorer.codegenerator;

public final class CodeGenerator {
    private static boolean secureProject;

    private CodeGenerator() {
    }

    public static boolean isSecureProject() {
        return secureProject;
    }

    public static void setSecureProject(boolean secure) {
        secureProject = secure;
    }
}
