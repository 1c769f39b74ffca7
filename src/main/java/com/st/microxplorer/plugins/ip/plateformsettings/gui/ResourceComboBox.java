/*
 * Offers one BSP dependency's resources in a combo box that refuses to select a resource held
 * exclusively by another owner. The owner is the dependency's id; the renderer and the selection
 * override both match it against a resource's exclusive user by suffix. The renderer also
 * italicises shared resources, greys out ones used by others and sets a tooltip naming the users.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.gui;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Resource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ResourceComboBox extends JComboBox<Resource> {

    private class ResourceComboBoxRenderer extends JLabel implements ListCellRenderer<Resource> {

        public ResourceComboBoxRenderer(final ListCellRenderer defaultRenderer,
                final ReadOnlyBspDependency bspDep) {
            super();
            this.defaultRenderer = defaultRenderer;
            this.bspDep = bspDep;
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Resource> list,
                Resource resource, int index, boolean isSelected, boolean cellHasFocus) {
            // The default renderer builds the cell first; only its background, its font and the
            // list tooltip are changed here.
            Component c = defaultRenderer.getListCellRendererComponent(list, resource, index,
                    isSelected, cellHasFocus);
            Font itemFont = list.getFont();
            Color bgColor = isSelected ? list.getSelectionBackground() : list.getBackground();

            String tooltip = null;

            if (resource != null && resource.isUsed()) {
                if (resource.isShared()) {
                    List<String> sharingUsers = new ArrayList<>(resource.getSharingUsers());
                    boolean used = false;
                    String bspName = bspDep.getBspName();
                    // This BSP is removed from the copied sharer list so only others are named:
                    // sharers [A, B] with this BSP named A leave B, giving Can be shared; used by
                    // B.
                    if (sharingUsers.contains(bspName)) {
                        sharingUsers.remove(bspName);
                        used = true;
                    }
                    if (sharingUsers.isEmpty()) {
                        StringBuilder tooltipBuilder = new StringBuilder("Can be shared");
                        if (used) {
                            tooltipBuilder.append("; used by this BSP");
                        }
                        tooltip = tooltipBuilder.toString();
                    } else if (sharingUsers.size() == 1) {
                        tooltip = "Can be shared; used by " + sharingUsers.get(0);
                    } else {
                        // Two or more other sharers give a multi-line list, headed Shared with:
                        // when this BSP is also a sharer and Shared by: otherwise.
                        StringBuilder tooltipBuilder = new StringBuilder("Shared ");
                        tooltipBuilder.append(used ? "with" : "by");
                        tooltipBuilder.append(":");
                        for (String user : sharingUsers) {
                            tooltipBuilder.append("\n- " + user);
                        }
                        tooltip = tooltipBuilder.toString();
                    }
                    itemFont = itemFont.deriveFont(Font.ITALIC);
                } else {
                    String user = resource.getExclusiveUser();
                    tooltip = !user.isEmpty() ? "Used by " + user : null;
                    // Grey marks a resource held by another owner: with an owner id ending in :X,
                    // a resource whose exclusive user is X keeps the normal background.
                    if (!user.isEmpty() && !ownerId.endsWith(":" + user)) {
                        bgColor = STGraphicChart.VeryLightGray.getColor();
                    }
                }
            }

            // The tooltip goes on the list itself rather than on the cell component; null clears
            // it.
            list.setToolTipText(tooltip);
            c.setBackground(bgColor);
            c.setFont(itemFont);

            return c;
        }

        private transient ListCellRenderer defaultRenderer;
        private final transient ReadOnlyBspDependency bspDep;
    }

    public ResourceComboBox(ReadOnlyBspDependency bspDep) {
        super();
        ownerId = bspDep.getId();
        setRenderer(new ResourceComboBoxRenderer(getRenderer(), bspDep));
        for (int i = 0; i < getItemCount(); ++i) {
            if (selectItemIfPossible(getItemAt(i))) {
                break;
            }
        }
    }

    @Override
    public void setSelectedItem(Object o) {
        // Every selection made through this method, whether from the user or from code, goes
        // through the exclusivity check; a refused item leaves the current selection as it is.
        selectItemIfPossible((Resource) o);
    }

    @Override
    public void setSelectedIndex(int index) {
        selectItemIfPossible(getModel().getElementAt(index));
    }

    // Resources used exclusively by another owner cannot be selected
    private boolean selectItemIfPossible(Resource r) {
        // Null always passes and clears the selection, and so does any unused or shared resource.
        // An exclusive one passes only when ownerId ends with a colon plus its user.
        if (r != null && r.isUsed() && !r.isShared() && !ownerId.endsWith(":" + r.getExclusiveUser())) {
            return false;
        } else {
            super.setSelectedItem(r);
            return true;
        }
    }

    private String ownerId;
}
