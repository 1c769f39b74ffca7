// Stand-in for the host: the host's part of starting the plug-in. It loads the MCU description
// named on the command line, builds and enables the plug-in, shows the "Platform" panel of each
// middleware with a restore button, and hands each line typed on stdin to the command line.
package com.st.microxplorer;

import com.st.components.swing.ActionDoneListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.plateformsettings.PlateformSettings;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

public final class HostExample {
    private HostExample() {
    }

    public static void main(String[] args) throws Exception {
        Mcu mcu = new Mcu(new JSONObject(Files.readString(Path.of(args[0]))));
        MxSystem.setMxMcu(mcu);
        PlateformSettings plugin = new PlateformSettings();
        plugin.setIP(mcu.getIP("PlatformSettings"));
        plugin.onEnablePlugin();
        MxSystem.MxFirePropertyChange("EventMxSystemChangeProject", null, args[0]);
        MxSystem.MxFirePropertyChange("EventGuiEndLoadConfig", null, args[0]);
        SwingUtilities.invokeLater(() -> show(mcu, CommonComponent.getProvider("Platform")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            final String command = line;
            if (!command.isBlank()) {
                SwingUtilities.invokeAndWait(() -> CommandLineManager.execute(command));
            }
        }
    }

    private static void show(Mcu mcu, CommonComponentProvider provider) {
        JFrame frame = new JFrame("Platform Settings");
        JTabbedPane tabs = new JTabbedPane();
        for (Middleware middleware : mcu.getMiddlewares()) {
            Component component = provider.getCommonComponent(middleware);
            if (component != null) {
                JPanel page = new JPanel(new BorderLayout());
                JButton restore = new JButton("Restore defaults");
                restore.addActionListener(e -> provider.getActionDoneListener().done(ActionDoneListener.RESTORE, middleware));
                page.add(component, BorderLayout.CENTER);
                page.add(restore, BorderLayout.SOUTH);
                tabs.addTab(middleware.getInstanceName(), page);
            }
        }
        frame.add(tabs);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1000, 700);
        frame.setVisible(true);
    }
}
