package com.tallarix.camera.generic.device.model;

import com.tallarix.camera.generic.device.model.requests.AddBankRequest;
import com.tallarix.camera.generic.device.model.requests.BankConfigChangeRequest;
import com.tallarix.camera.generic.device.model.requests.BankInfoRequest;
import com.tallarix.camera.generic.device.model.requests.BankListRequest;
import com.tallarix.camera.generic.device.model.requests.CloneBankRequest;
import com.tallarix.camera.generic.device.model.requests.EditBankRequest;
import com.tallarix.camera.generic.device.model.requests.EraseBankRequest;
import com.tallarix.camera.generic.device.model.requests.EraseCameraRequest;
import com.tallarix.camera.generic.device.model.requests.RebuildBanksRequest;

/**
 * Interface for Bank management for Camera Model.
 * 
 */
public interface IBankManager {
    
    /**
     * Implementation should add a new bank to this camera.
     * 
     * @param request
     * @return 
     */
    ICameraModelRequest addBank(AddBankRequest request);
    
    /**
     * Implementation should implement a change of the configuration of the camera 
     * banks, 
     * 
     * @param request 
     * @return The same request as passed in, with a response filled in the request body.
     */
    ICameraModelRequest handleConfigChangeRequest(BankConfigChangeRequest request);
    
    /**
     * Implementation should return information about the bank mentioned in the request,
     * using the response of the request to return this object.
     * @param request
     * @return The same request as passed in, with a response filled in the request body.
     */
    ICameraModelRequest getBankInfo(BankInfoRequest request);
    
    /**
     * Implementation should return a list of all banks on this camera, using the 
     * response of the request to return this object.
     * 
     * @param request Request type.
     * @return The same request as passed in, with a response filled in the request body.
     */
    ICameraModelRequest getBankList(BankListRequest request);
    
    /**
     * Implementation should clone a bank from another camera, and add it as a new bank on
     * this camera.
     * @param request
     * @return The same request as passed in, with a response filled in the request body.
     */
    ICameraModelRequest cloneBank(CloneBankRequest request);

    /**
     * Implementation should edit a bank's information.
     *
     * @param request
     * @return The same request as passed in, with a response filled in the request body.
     */

    ICameraModelRequest editBank(EditBankRequest request);
    
    /**
     * Implementation should erase a bank from the camera, deleting the contents of the bank.
     * @param request
     * @return The same request as passed in, with a response filled in the request body.
     */
    ICameraModelRequest eraseBank(EraseBankRequest request);
    
    /**
     * Implementation should wipe all banks on the camera.
     * @param request
     * @return The same request as passed in, with a response filled in the request body.
     */
    ICameraModelRequest eraseCamera(EraseCameraRequest request);
    
    /**
     * Implementation should rebuild banks on the camera if possible.
     * @param request
     * @return The same request as passed in, with a response filled in the request body.
     */
    ICameraModelRequest rebuildBanks(RebuildBanksRequest request);
}
