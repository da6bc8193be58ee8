/*
 * Holds one protocol command through its lifetime: it renders the request line sent to the camera,
 * records the OK, error and info replies that come back, and can also render the reply a camera
 * would send for it. Subclasses supply the command name, the compressed name and any arguments.
 * The base class keeps the shared state: the error code, the info record list, the context and the
 * completion flags. The received-record methods return whether the command is finished, so the
 * caller can drop it from its outstanding list. Info records alone never finish a command; only an
 * OK or error record does.
 */
package com.tallarix.camera.generic.furio.protocol.command;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.record.ErrorRecord;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;
import com.tallarix.camera.generic.furio.protocol.record.OkRecord;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base class for a command as part of the Furio protocol.
 *
 */
public abstract class FurioCommand{
    
    /** Null listener object used as default, so listeners calls are safe. */ 
    protected static final IFurioCommandListener NULL_LISTENER = new NullFurioCommandListener();
    
    /** Argument separator. */
    protected static final String ARG_SEP = " ";

    private FurioSession session  = null;
    private String errorCode = null;
    /**
     * Only set together with the error code through setErrorCode; when true the error record is
     * built with an empty command name, so the offending command is not reported.
     */
    private boolean suppressErrorAction;
    /**
     * Holds info records added locally for a rendered reply as well as those received from the
     * camera, kept in arrival order, which the info record lookups below rely on to pick the first
     * match.
     */
    private List<InfoRecord> infoRecords = new LinkedList<>();
    private boolean suppressOkRecord = false;
    private final String[] arguments;
    /**
     * Context stamped into OK, error and info records built here; it is null until setContext or
     * okRecordReceived sets it, and okRecordReceived overwrites any earlier value.
     */
    private String context = null;
    /**
     * Completion and success flags are only ever raised by the received-record methods and nothing
     * in this class lowers them again, so one instance tracks a single exchange.
     */
    private boolean isComplete = false;
    private boolean isSuccessful = false;
    
    /**
     * Starts as the shared null listener so callers can notify without a null check; hasListener
     * tells it apart from a registered one.
     */
    private IFurioCommandListener listener = NULL_LISTENER;
       
    /**
     * Constructor.
     * 
     * @param session 
     * @param arguments - Any arguments provided on the command invocation line. 
     */
    public FurioCommand(FurioSession session, String[] arguments) {
        this.session = session;
        this.arguments = arguments;
    }
    
    /**
     * 
     * @return the listener registered for this command.
     */
    public IFurioCommandListener getListener(){
        return listener;
    }
    
    /**
     * 
     * @return <code>true</code> if the listener has been changed from the default null listener.
     */
    public boolean hasListener(){
        // Checks the type rather than the identity, so any NullFurioCommandListener instance
        // counts as no listener.
        return !(listener instanceof NullFurioCommandListener); 
    }
    
    /**
     * Set the listener to be called back when the command completes or other activities occur. 
     * 
     * @param listener
     */
    public void setListener(IFurioCommandListener listener){
        this.listener = listener;
    }
    
    /**
     * Appends this command into the provided string builder in the TSL wire representation required 
     * to execute the command.
     * 
     * @param sb - StringBuilder to append the command to.
     * 
     * @return StringBuilder with the command appended
     */
    public StringBuilder appendWireRepresentation(StringBuilder sb) {
        sb.append(getCommandName());
        // The returned builder is used from here on, so an override may hand back a different
        // builder and the line terminator goes onto that one.
        sb = appendWireRepresentationArgs(sb);
        // CRLF ends each command line; the name and arguments are appended with no separator
        // between them, so an override that adds arguments must add its own leading ARG_SEP, and
        // with the default hook the line is just the name followed by CRLF.
        sb.append("\r\n");
        
        return sb;
    }
    
    /**
     * Appends any TSL wire representation arguments required by this command into the 
     * provided string builder.  By default no arguments are added however override
     * this function to add any required arguments for the command.
     * 
     * @param sb - StringBuilder to append the command to.
     * 
     * @return StringBuilder with the command appended
     */
    protected StringBuilder appendWireRepresentationArgs(StringBuilder sb) {
        // Default adds nothing, giving a bare command name line.
        return sb;
    }
    
    /**
     * Appends the command execution response as it would be sent over the TSL wire representation by a 
     * camera that has executed this command.
     * 
     * @param sb - StringBuilder to append the command response to.
     * 
     * @return StringBuilder with the command execution response appended
     */
    public StringBuilder appendResponseWireRepresentation(StringBuilder sb) {
        
        // Add any #I info records
        Iterator<InfoRecord> iter = infoRecords.iterator();
        // Info records are written first, in the order they were added, before the closing OK or
        // error record.
        while(iter.hasNext()){
            iter.next().appendWireRepresentation(sb);
        }
        
        // Error record?
        if(errorCode != null && !errorCode.isEmpty()){
            // Reached only for a non-empty code, the same test as isErrorCodeSet; such a code
            // always gives an error record even when the OK record is suppressed, since
            // suppression only removes the OK line.
            getErrorRecord().appendWireRepresentation(sb);
        } else if(suppressOkRecord == false){
            // Default is to render an OK record unless the command has suppressed it.
            getOkRecord().appendWireRepresentation(sb);
        }
        
        return sb;
    }
     
    /**
     * By default all command invalid responses will be logged. Subclasses can override 
     * this function to suppress logging.
     * 
     * @return boolean indicating if invalid responses should be logged or not.
     */
    public boolean logInvalidResponses(){
        return true;
    }
    
    /**
     * Checks if this command can update the value 
     * reported by the requested Object.
     * By default this command cannot update anything.
     * @param command
     * @return True if this command can update the value reported in the command
     */
    public boolean canUpdateWith(FurioCommand command){
        return false;
    }

    /**
     * Returns the command name with extra white space trimmed out, and all upper case letters. 
     */
    abstract public String getCommandName();
    
    /**
     * Returns a compressed name for the command for use in responses.
     */
    abstract public String getCommandNameCompressed();
    
    /**
     * Constructs the OkRecord response for this command based on the command context and name of this command.
     * 
     * @return OkRecord for this command.
     */
    public OkRecord getOkRecord(){
        // Built fresh on every call from the current context, which is null until one is set or
        // received.
        return new OkRecord(getContext(), getCommandNameCompressed());
    }
    
    /**
     * Sets whether an Ok record should be suppressed in the command response for this command. 
     * 
     * @param suppress 
     */
    public void suppressOkRecord(boolean suppress){
        suppressOkRecord = suppress;
    }
    
    /**
     * Indicates if the OK record has been suppressed for this command.
     * @return true if the OK record has been suppressed for this command. 
     */
    public boolean isOkRecordSuppressed(){
        return suppressOkRecord;
    }
    
    /**
     * Indicates if the errorCode has been set or not.
     * 
     * @return <code>true</code> if an error code has been set for this command.
     */
    public boolean isErrorCodeSet(){
        return !FurioParsingTools.isNullOrEmpty(errorCode);
    }
    
    /**
     * Constructs the ErrorRecord response for this command including the error code set on this command.
     * 
     * @return ErrorRecord for this command.
     */
    public ErrorRecord getErrorRecord(){
        // Both branches use the current context and stored code; the flag only decides whether the
        // compressed command name is included.
        if (suppressErrorAction) {
            // For indicating error without reporting the offending command
            return new ErrorRecord(getContext(), "", errorCode);
        }
        return new ErrorRecord(getContext(), getCommandNameCompressed(), errorCode);
    }
    
    /**
     * Returns the List of InfoRecords which have been added to this command response
     * 
     * @return List of InfoRecords
     */
    public List<InfoRecord> getInfoRecords(){
        // Returns the live list, not a copy, so records a caller adds here appear in rendered
        // replies and in the lookups below.
        return infoRecords;
    }
    
    /**
     * Add an InfoRecord to this command's response.
     * 
     * @param infoArgs - Any arguments provided within the info record.
     */
    public void addInfoRecord(Map<String,String> infoArgs){
        // The context is read now, so changing it later does not alter records already added.
        infoRecords.add(new InfoRecord(getContext(), infoArgs));
    }
    
    /**
     * Add an InfoRecord to this command's response with a specific context. The context is generally 
     * set on the command unless specified here.
     * 
     * @param context 
     * @param infoArgs - Any arguments provided within the info record.
     */
    public void addInfoRecord(String context, Map<String,String> infoArgs){
        infoRecords.add(new InfoRecord(context, infoArgs));
    }
    
    /**
     * Sets error code associated with this command.  Setting the error code will suppress the 
     * normal response to a command. Set null to clear a previously set error code.
     * 
     * @param errorCode The error code to use for this command, or null for no error.
     */
    public void setErrorCode(String errorCode){
        // Also clears any earlier suppress flag, since this passes false.
        setErrorCode(errorCode,false);
    }

    public void setErrorCode(String errorCode, boolean suppressErrorAction){
        // Sets both fields together so the suppress flag always belongs to the current code;
        // passing null clears the error for appendResponseWireRepresentation and isErrorCodeSet
        // but leaves the flag as given.
        this.suppressErrorAction = suppressErrorAction;
        this.errorCode = errorCode;
    }
    
    /**
     * Gets the error code that used to report the error from this command.
     * @return the errorCode that is used to report the error from this command.
     */
    public String getErrorCode(){
        return errorCode;
    }
    
    /**
     * Sets the context from the Ok Record and indicates the object can be 
     * removed from the outstanding command list.
     * 
     * @param okRecord
     * @return true if the command can be removed. 
     */
    public boolean okRecordReceived(OkRecord okRecord) {
        // The received context replaces any context set earlier, so records built afterwards carry
        // the camera's value.
        context = okRecord.getContext();
        // Only a null code counts as success here; an empty string set earlier still leaves
        // isSuccessful false, unlike isErrorCodeSet, which treats empty as unset.
        if(errorCode == null){
            isSuccessful = true;
        }
        isComplete = true;
        return isComplete;
    }

    /**
     * Sets the error code from the Error Record and indicates the object can be 
     * removed from the outstanding command list.
     * 
     * @param errorRecord
     * @return true if the command can be removed. 
     */
    public boolean errorRecordReceived(ErrorRecord errorRecord) {
        // The received code replaces any locally set code; the suppress flag and context are left
        // as they were.
        errorCode = errorRecord.getErrorCode();
        isSuccessful = false;
        isComplete = true;
        return isComplete;
    }

    /**
     * Provides the info record to this command and indicates if the object is 
     * complete and can be removed from the outstanding command list.
     * 
     * By default all records are just added, but this can be overridden in specific commands 
     * if the info records are going to have meaningful content.
     * 
     * @param infoRecord
     * @return true if the command can be removed.
     */
    public boolean infoRecordReceived(InfoRecord infoRecord) throws IllegalArgumentException {
        
        // The record joins the same list used for rendered replies and value lookups.
        infoRecords.add(infoRecord);
        
        // An info record never completes the command by itself, so this returns true only when an
        // OK or error record has already arrived.
        return isComplete;
    }
    
    /**
     * @return True if this command has received an OK or error response.
     */
    public boolean isComplete() {
        return isComplete;
    }
    
    /**
     * @return <code>true</code> if the command completed successfully.
     */
    public boolean isSuccessful(){
        return isSuccessful;
    }
    
    /**
     * Returns the context for this FurioCommand.  The context value is set based on
     * the context value reported for the OK response.
     * 
     * @return the context for this FurioCommand.
     */
    public String getContext(){
        return context;
    }

    /**
     * Sets the context for this FurioCommand.
     * @param context
     */
    public void setContext(String context){
        this.context = context;
    }
    
    /**
     * Gets a copy of the arguments for this command.
     * 
     * @return Copy of the argument for this command.
     */
    public String[] getArguments() {
        // Copying keeps callers from changing the stored arguments; it needs a non-null array,
        // since arguments.length is read directly.
        String[] retArguments = new  String[arguments.length];
        System.arraycopy(arguments, 0, retArguments, 0, arguments.length);
        return retArguments;
    }
    
    /**
     * Gets the value for the specified key from the info record (if present)
     * 
     * @param key String info record value to be matched. 
     * 
     * @return Value for the specified key or null if not found.
     */
    public String getStringFromInfoRecords(String key){
        String strVal = null;
        if(infoRecords != null && !infoRecords.isEmpty()){
            // Records are searched in arrival order and the first one holding the key wins, so a
            // later record with the same key is ignored; the result is null when none has it.
            for(InfoRecord ir : infoRecords){
                if(ir.hasValue(key)){
                    strVal = ir.getStringValue(key);
                    break;
                }
            }
        }
        return strVal;
    }
    
    /**
     * Gets the value for the specified key from the info record (if present)
     * 
     * @param key String info record value to be matched. 
     * 
     * @return Value for the specified key or null if not found.
     */
    public Integer getIntegerFromInfoRecords(String key){
        Integer intVal = null;
        if(infoRecords != null && !infoRecords.isEmpty()){
            for(InfoRecord ir : infoRecords){
                if(ir.hasValue(key)){
                    // Same first-match search as getStringFromInfoRecords, with the value
                    // converted by InfoRecord.getIntValue.
                    intVal = ir.getIntValue(key);
                    break;
                }
            }
        }
        return intVal;
    }
    
    /**
     * Gets the value for the specified key from the info record (if present)
     * 
     * @param key String info record value to be matched. 
     * 
     * @return Value for the specified key or null if not found.
     */
    public Float getFloatFromInfoRecords(String key){
        Float floatVal = null;
        if(infoRecords != null && !infoRecords.isEmpty()){
            for(InfoRecord ir : infoRecords){
                if(ir.hasValue(key)){
                    // Same first-match search, with the value converted by
                    // InfoRecord.getFloatValue.
                    floatVal = ir.getFloatValue(key);
                    break;
                }
            }
        }
        return floatVal;
    }
}
