/*
 * Looks up camera models registered through the Eclipse extension point named by
 * CAMERA_EXTENSION_POINT_ID and wraps each matching configuration element as a CameraType. Each
 * element carries an equipment type string, a model key, an optional display name, a factory class
 * and a settings-provider class. Both static lookups scan the extension registry on every call and
 * build fresh CameraType objects. The instance methods create the factory or settings provider
 * from the stored element on demand, so every createCamera or getExtraSettings call makes a new
 * extension object. Failures are logged and become null or an empty list rather than being thrown.
 */
package com.tallarix.camera.generic.device;

import com.tallarix.common.connection.ConnectionSettings;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.slf4j.LoggerFactory;

public class CameraType {

    public static final String CAMERA_EXTENSION_POINT_ID = "com.tallarix.camera.generic.cameraModel"; //$NON-NLS-1$
    /**
     * The attribute's value must be one of the display names that
     * CameraEquipmentType.getEquipmentTypeFromString accepts, such as "PTZ Cameras".
     */
    public static final String CAMERA_EXTENSION_POINT_ATTRIBUTE_EQUIPMENT_TYPE = "equipmentType"; //$NON-NLS-1$
    public static final String CAMERA_EXTENSION_POINT_ATTRIBUTE_CAMERA_MODEL = "cameraModel"; //$NON-NLS-1$
    public static final String CAMERA_EXTENSION_POINT_ATTRIBUTE_CAMERA_MODEL_DISPLAY_NAME = "cameraModelDisplayName"; //$NON-NLS-1$
    public static final String CAMERA_EXTENSION_POINT_ATTRIBUTE_CAMERA_FACTORY_CLASS = "cameraFactoryClass"; //$NON-NLS-1$
    public static final String CAMERA_EXTENSION_POINT_ATTRIBUTE_SETTINGS_PROVIDER = "cameraSettingsListProvider"; //$NON-NLS-1$
    /**
     * Camera or Robots
     */
    private final CameraEquipmentType equipmentType;
    /**
     * A camera model supported by this equipment type which can be configured using this Camera Wizard
     */
    private final String cameraModel;
    /**
     * Configuration Element giving access to the CameraFactory and CameraExtraSettingsProvider methods
     */
    private final IConfigurationElement element;

    /**
     * 
     * Given a CameraEquipmentType, this static method gets the CameraTypes that might work with that equipment.
     *
     * @param tgtEquipmentType The equipment type to match
     * @return The camera types registered for that equipment type
     */
    public static List<CameraType> getSupportedCameraTypes(final CameraEquipmentType tgtEquipmentType) {
        // The list keeps the registry's element order and is returned empty when nothing matches.
        final List<CameraType> supportedCameraList = new LinkedList<CameraType>();

        // Retrieve the camera equipment types (sources) from our registered extension below
        final IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        final IConfigurationElement[] elements = extensionRegistry
                .getConfigurationElementsFor(CameraType.CAMERA_EXTENSION_POINT_ID);
        for (final IConfigurationElement element : elements) {
            final String eqString = element.getAttribute(CAMERA_EXTENSION_POINT_ATTRIBUTE_EQUIPMENT_TYPE);
            final CameraEquipmentType eqType = CameraEquipmentType.getEquipmentTypeFromString(eqString);
            // CameraEquipmentType does not override equals, so this is a reference comparison. It
            // works because the only instances are the two constants that
            // getEquipmentTypeFromString returns.
            if (eqType != null && eqType.equals(tgtEquipmentType)) {
                final String camModel = element.getAttribute(CAMERA_EXTENSION_POINT_ATTRIBUTE_CAMERA_MODEL);
                final CameraType camType = new CameraType(eqType, camModel, element);
                supportedCameraList.add(camType);
            }
        }
        return supportedCameraList;
    }

    /**
     * Given a CameraEquipmentType (i.e. ROSS ROBOTICS or PTZ CAMERA) and the model, this give back a CameraType
     * describing the piece of equipment. This should agree with getSupportedCameraTypes
     * 
     * @param tgtEquipmentType The equipment type to match
     * @param tgtCameraModel The camera model to match
     * @return The matching camera type, or null if none is registered
     */
    public static CameraType getMatchingCameraType(final CameraEquipmentType tgtEquipmentType,
            final String tgtCameraModel) {
        // Retrieve the camera equipment types (sources) from our registered extension below
        final IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        // Runs the same scan as getSupportedCameraTypes but stops at the first element whose
        // equipment type and model both match. If a model is registered twice, the one earlier in
        // registry order wins.
        final IConfigurationElement[] elements = extensionRegistry.getConfigurationElementsFor(CAMERA_EXTENSION_POINT_ID);
        for (final IConfigurationElement element : elements) {
            final String eqString = element.getAttribute(CAMERA_EXTENSION_POINT_ATTRIBUTE_EQUIPMENT_TYPE);
            final CameraEquipmentType eqType = CameraEquipmentType.getEquipmentTypeFromString(eqString);
            if (eqType != null && eqType.equals(tgtEquipmentType)) {
                final String camModel = element.getAttribute(CAMERA_EXTENSION_POINT_ATTRIBUTE_CAMERA_MODEL);
                if (camModel.equals(tgtCameraModel)) {
                    return new CameraType(eqType, camModel, element);
                }
            }
        }
        // Reached when no registered element matches both the equipment type and the model.
        return null;
    }

    /**
     * Constructor for a CameraType
     * 
     * @param equipmentType The Type of camera or robot
     * @param cameraModel   The model
     * @param element       The extension configuration element for this camera
     */
    private CameraType(final CameraEquipmentType equipmentType, final String cameraModel,
            final IConfigurationElement element) {
        this.equipmentType = equipmentType;
        this.cameraModel = cameraModel;
        this.element = element;
    }

    public GenericCameraDevice createCamera(final int slot, final GenericCameraFrame frame,
            final ConnectionSettings settings) {

        GenericCameraDevice dev = null;
        try {
            // createExecutableExtension instantiates the class named by the cameraFactoryClass
            // attribute, so a new factory object is made on every call.
            final Object o = this.element.createExecutableExtension(CAMERA_EXTENSION_POINT_ATTRIBUTE_CAMERA_FACTORY_CLASS);
            if (o != null && o instanceof ICameraFactory) {
                final ICameraFactory factory = (ICameraFactory) o;
                // The model key is passed on, so one factory class can serve several registered
                // models.
                dev = factory.createCamera(this.cameraModel, slot, frame, settings);
            } else {
                // If the attribute names a class that is not an ICameraFactory, nothing is created
                // and the method returns null after logging.
                frame.getLog()
                        .error(new StringBuilder("Unable to locate CameraFactory to create camera of model ") //$NON-NLS-1$
                                .append(this.cameraModel).toString());
            }
        } catch (final CoreException ex) {
            // A CoreException from creating the extension is logged to the frame's log and also
            // results in null.
            frame.getLog().exception(ex,
                    new StringBuilder("when accessing CameraFactory to create camera of model ") //$NON-NLS-1$
                            .append(this.cameraModel).toString());
        }
        return dev;
    }

    public CameraEquipmentType getEquipmentType() {
        return this.equipmentType;
    }

    public String getCameraType() {
        return this.cameraModel;
    }

    /**
     * Falls back to the model key when the element has no display-name attribute.
     */
    public String getCameraModelDisplayName() {
        final Object cameraModelDisplayNameAttribute = this.element
                .getAttribute( CAMERA_EXTENSION_POINT_ATTRIBUTE_CAMERA_MODEL_DISPLAY_NAME);
        if (cameraModelDisplayNameAttribute != null && cameraModelDisplayNameAttribute instanceof String) {
            return (String) cameraModelDisplayNameAttribute;
        } else {
            return getCameraType();
        }
    }

    public List<CameraSettingType> getExtraSettings() {
        List<CameraSettingType> settingsList = null;
        try {
            // A new provider is instantiated on each call and asked for the extra settings of this
            // model.
            final Object o = this.element.createExecutableExtension(CAMERA_EXTENSION_POINT_ATTRIBUTE_SETTINGS_PROVIDER);

            if (o != null && o instanceof ICameraSettingsListProvider) {
                final ICameraSettingsListProvider provider = (ICameraSettingsListProvider) o;
                settingsList = provider.getExtraSettings(this.cameraModel);
            }
        } catch (final CoreException ex) {
            LoggerFactory.getLogger(CameraType.class).error(new StringBuilder("Exception ") //$NON-NLS-1$
                    .append(ex).append(" when accessing CameraSettingsListProvider from extension for camer amodel ") //$NON-NLS-1$
                    .append(this.cameraModel).toString());
        } finally {
            // Runs on every path, including after a CoreException, so a provider failure or a
            // provider that returns null both end up as an empty list and callers never get null.
            if (settingsList == null) {
                settingsList = new LinkedList<CameraSettingType>();
            }
        }

        return settingsList;
    }
}
