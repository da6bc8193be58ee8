package com.tallarix.camera.generic.visca.device.model;

/**
 * A <code>LumensVcaCameraType</code> lists the known models and their specifications within this adapter.
 */
public enum LumensVcaCameraType implements IPtzCameraType {
	
	/** 
	 * The <code>LumensVcaCameraType</code> representing a VC-A71P. 
	 * This camera model does not have NDI support.
	 */
	VCA71P("VC-A71P", LumensVcaCameraType.VISCA_MODEL, false), 
	/** 
	 * The <code>LumensVcaCameraType</code> representing a VC-A71PN. 
	 * This camera model has NDI support.
	 */
	VCA71PN("VC-A71PN", LumensVcaCameraType.VISCA_MODEL, true), 
	/** 
	 * The <code>LumensVcaCameraType</code> representing a VC-A71P-HN. 
	 * This camera model has NDI support.
	 */
	VCA71PN_HN("VC-A71P-HN", LumensVcaCameraType.VISCA_MODEL, true);

	/** The VISCA model constant. */
	public static final int VISCA_MODEL = 1299;

	/** The model name constant for the VC-A71P-HN. */
	public static final String MODEL_NAME_A71P_HN = "VC-A71P-HN";

	/** The model name constant for the VC-A71PN. */
	public static final String MODEL_NAME_A71PN = "VC-A71PN";

	/** The model name constant for the VC-A71P. */
	public static final String MODEL_NAME_A71P = "VC-A71P";

	/** The model name. */
	private final String modelName;

	/** The model number. */
	private final int modelNumber;

	/** Whether this camera model supports NDI. */
	private final boolean ndiSupport;

	/**
	 * Instantiates a new lumens vca camera type.
	 *
	 * @param modelName the model name
	 * @param modelNumber the model number
	 * @param ndiSupport whether the camera supports NDI.
	 */
	private LumensVcaCameraType(String modelName, int modelNumber, boolean ndiSupport) {

		this.modelName = modelName;
		this.modelNumber = modelNumber;
		this.ndiSupport = ndiSupport;
	}

	/* (non-Javadoc)
	 * @see com.tallarix.camera.generic.visca.device.model.IPtzCameraType#getModelNumber()
	 */
	@Override
	public int getModelNumber() {
		return modelNumber;
	}

	/* (non-Javadoc)
	 * @see com.tallarix.camera.generic.visca.device.model.IPtzCameraType#getModelName()
	 */
	@Override
	public String getModelName() {
		return modelName;
	}

	/* (non-Javadoc)
	 * @see com.tallarix.camera.generic.visca.device.model.IPtzCameraType#getSupportsNdi()
	 */
	@Override
	public boolean getSupportsNdi() {
		return ndiSupport;
	}
}
