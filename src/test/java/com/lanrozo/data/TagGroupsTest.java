/*
 * Edits the sample panel 7 text to put a Fan button before Power, with Fan's tags as child
 * elements and Power's as attributes. It parses the edited text without storing it and checks that
 * the two buttons share a group for the Selected state but not for Default.
 */
package com.lanrozo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrozo.data.panel.Button;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A pressed button takes along the buttons that share its select tag and resets those that share
 * its deselect tag; the tags are read from the panel file as the attributes and elements name them.
 */
@RunWith(RobolectricTestRunner.class)
public class TagGroupsTest {

    @Test
    public void buttonsSharingASelectTagAreSelectedTogether() throws Exception {
        String xml;
        try (InputStream in = TagGroupsTest.class.getResourceAsStream("panel7.xml")) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Fan gets select tag lights and deselect tag fans; Power gets selectedTag lights and
        // deselectedTag scenes.
        xml = xml.replace("<Button id=\"71\" name=\"Power\"", "<Button id=\"72\" name=\"Fan\" column=\"1\" row=\"0\""
                + " width=\"1\" height=\"1\" toggle=\"true\"><SelectTag>lights</SelectTag><DeselectTag>fans</DeselectTag>"
                + "</Button><Button id=\"71\" name=\"Power\" selectedTag=\"lights\" deselectedTag=\"scenes\"");
        Panel panel = (Panel) new DataManager(new FileManager()).getObjectModelFromStream(xml, Panel.class);
        Iterator<PageElement> buttons = panel.getPageElements(Button.class).iterator();
        Button fan = (Button) buttons.next();
        Button power = (Button) buttons.next();
        // Confirms the edit took effect and the buttons come in document order, Fan first.
        assertEquals("Power", power.getName());

        // Both carry lights, so they share the Selected group; their deselect tags fans and scenes
        // differ, so Default finds no shared group.
        assertTrue(fan.sharesSameTagGroups(power, "Selected"));
        assertFalse(fan.sharesSameTagGroups(power, "Default"));
    }
}
