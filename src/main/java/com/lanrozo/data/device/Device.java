/*
 * Models a device read from XML with the Simple framework: vendor, model, fixed flag, optional
 * metadata id and a list of code groups, plus variables from its base element. After parsing,
 * build decrypts the database codes group in place unless its first code is already a convertible
 * command. getCode finds a code by group and code name, clone deep-copies groups and variables,
 * and setVariable stores new default values for variables matching a path.
 */
package com.lanrozo.data.device;

import com.lanrozo.data.panel.BaseElement;
import com.lanrozo.data.panel.Variable;
import com.lanrozo.datamanager.DataObjectModel;
import com.lanrozo.operations.ConvertCodetoFC;
import com.lanrozo.operations.ConvertCodetoGC;
import com.lanrozo.utils.DESCrypter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

/**
 * The data element: Device.
 */
@Root(name = "Device")
public class Device extends BaseElement implements DataObjectModel, Cloneable {

    /**
     * Inline list: each CodesType element sits directly under Device with no wrapper element, and
     * the list is marked required.
     */
    @ElementList(entry = "CodesType", inline = true, required = true)
    protected List<CodesType> codesType;

    @Attribute(name = "fixed", required = true)
    protected boolean fixed;

    @Attribute(name = "model", required = true)
    protected String model;

    @Attribute(name = "vendor", required = true)
    protected String vendor;

    @Attribute(name = "metadata", required = false)
    protected Long metadataId;

    public List<CodesType> getCodesType() {
        return codesType == null ? Collections.emptyList() : codesType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setCodesType(List<CodesType> codesType) {
        this.codesType = codesType;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public Long getMetadataId() {
        return metadataId;
    }

    public void setMetadataId(Long metadataId) {
        this.metadataId = metadataId;
    }

    @Override
    public String getCategoryId() {
        // The category id is the device id rendered as a string.
        return String.valueOf(getId());
    }

    @Override
    public String getCategoryName() {
        return null;
    }

    @Override
    public boolean isHome() {
        return false;
    }


    @Override
    public boolean isHidden() {
        return false;
    }


    /**
     * Group and code names match case-insensitively; null comes back when no group matches or when
     * the first matching group lacks the code.
     */
    public Code getCode(String codeType, String codeName) {
        for (CodesType cType : codesType) {
            if (cType.getName().equalsIgnoreCase(codeType)) {
                for (Code code : cType.getCodes()) {
                    if (code.getName().equalsIgnoreCase(codeName))
                        return code;
                }
                // only the first matching codes type is searched
                return null;
            }
        }
        return null;
    }

    /**
     * Build for deserialized object
     */
    @Commit
    public void build() {
        // Decrypt the contents of Database Codes
        DESCrypter crypter = new DESCrypter();
        crypter.setPublicKey("CHANGEME");

        for (CodesType codesType : getCodesType()) {
            // Only the group whose name exactly equals the database group name, compared
            // case-sensitively, is decrypted; other groups keep their text.
            if (CodesType.DATABASE_CODE.equals(codesType.getName())) {
                for (int i = 0; i < codesType.getCodes().size(); i++) {
                    Code code = codesType.getCodes().get(i);
                    String content = code.getContent();
                    // Null or empty contents are skipped; when that happens to the first code, no
                    // probe runs at all.
                    if (content != null && content.length() != 0) {
                        try {

                            // Only the first code is probed: if it already converts to a non-empty
                            // GC or FC command, the return leaves build entirely, so no code in
                            // this group or in any later group is decrypted.
                            if (i == 0) {
                                // codes already convertible to a GC or FC command are not encrypted
                                if (ConvertCodetoGC.getConvertCommand(content, codesType.getName(), code.getRepetition()).length > 0) {
                                    return;
                                }
                                if (ConvertCodetoFC.getConvertCommand(content, codesType.getName()).length > 0) {
                                    return;
                                }
                            }

                            // On success the decrypted text replaces the content; if probing or
                            // decryption throws, the trace is printed, that code keeps its text
                            // and the loop moves on.
                            String decrepted = crypter.decrypt(content);
                            code.setContent(decrepted);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public Device clone() {
        Device newClonedDevice = new Device();
        newClonedDevice.setFixed(Boolean.valueOf(fixed));
        newClonedDevice.setId(Long.valueOf(id));
        newClonedDevice.setModel(new String(model));
        newClonedDevice.setName(new String(name));
        newClonedDevice.setVendor(new String(vendor));
        newClonedDevice.setMetadataId(metadataId);
        for (Variable variable : getVariables()) {
            newClonedDevice.addVariable(variable.clone());
        }

        // Each group is cloned along with its codes, so edits to the copy's codes leave this
        // device untouched.
        List<CodesType> clonedCodesTypes = new ArrayList<>(getCodesType().size());
        for (CodesType codesType : codesType) {
            clonedCodesTypes.add(codesType.clone());
        }
        newClonedDevice.setCodesType(clonedCodesTypes);

        return newClonedDevice;
    }

    @Override
    public List<String> setVariable(String varFullPath, String value) {
        List<String> modifiedFields = new ArrayList<>();
        for (Variable variable : getVariables()) {
            String varName = variable.getName();
            String varFullValue = variable.getValue();
            if (varFullValue.equalsIgnoreCase(varFullPath)) {
                // Only a non-null, non-empty value becomes the default of a variable whose path
                // matches case-insensitively; an empty value changes nothing here but is still
                // passed to the base element.
                if (value != null && !value.equals("")) {
                    variable.setDefaultValue(value);
                    modifiedFields.add(varName);
                }
            }
        }
        modifiedFields.addAll(super.setVariable(varFullPath, value));
        return modifiedFields;
    }
}
