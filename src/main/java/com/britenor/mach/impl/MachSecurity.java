package com.britenor.mach.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachRetrievalItem;

import java.util.List;

/**
 * The MachSecurity interface defines the methods needed in order to permit or
 * deny access to specific resources.
 * This is an interface that can be implemented as a plug-in.
 *
 */
public interface MachSecurity
{
  /**
   * @param mediator the MachMediator instance 
   */
  public void setMediator(MachMediator mediator);
  /**
   * This method is invoked after security checks fail.  A null pointer can be
   * returned for this method.
   * 
   * @return a message indicating why permission was denied
   */
  public String getPermissionDeniedMessage();
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * application.  The applicationName parameter can take either the name of 
   * a class, if it is stored in the jar file, or the fully qualified name of 
   * a Module.  It should just verify that access to that Module is allowed.
   * <P>
   * The method should never be called with a null value for applicationName.
   * 
   * @param applicationName the name of the application to check 
   * permission for access to the application
   * @return true if permission granted for the application, else false
   */
  public boolean isApplicationAccessPermitted(
    String applicationName, String requestedPermission
  );
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * data store.  It should return false if access to the data store is 
   * forbidden.
   * <P>
   * The method should never be called with a null value for dataStoreName.
   * 
   * @param dataStoreName the name of the data store to check permission for 
   * access to the data store
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted for the data store, else false
   */
  public boolean isDataStoreAccessPermitted(
    String dataStoreName, String requestedPermission
  );
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * data set.  This permission is granted if and only if access is allowed to 
   * all data streams in the data set.  If access to any one data stream is 
   * denied, then access to the data set should also be denied (false should be 
   * returned).  Note that false can only be returned when at least the data 
   * store for the data set and the hierarchy coordinates and test part number 
   * are allowed.
   * <P>
   * The method should never be called with a null value for dataSet.
   * 
   * @param dataSet the data set name of the data to be accessed
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted to all data streams in the data set, 
   * else false
   */
  public boolean isDataSetAccessPermitted(
    MachDataSetName dataSet, String requestedPermission
  );
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * set of data coordinates.  This permission is granted if and only if access 
   * is allowed to all data streams associated with each data set coordinates.  
   * If access to any one data stream is denied, then access to the data 
   * set coordinate should also be denied (false should be returned).  Note
   * that false can only be returned when at least the data store for the data 
   * set and the hierarchy coordinates and test part number are allowed.
   * <P>
   * The method should never be called with a null value for coordinates.
   * 
   * @param coordinates the data set coordinates to be accessed
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted to all data streams in the data set 
   * coordinate, else false
   */
  public boolean isDataSetCoordinatesAccessPermitted(
    MachDataSetCoordinates coordinates, String requestedPermission
  );
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * data set coordinate.  This permission is granted if and only if access 
   * is allowed to all data streams associated with each data set coordinate.  
   * If access to any one data stream is denied, then access to the data 
   * set coordinate should also be denied (false should be returned).  Note 
   * that false can only be returned when at least the data store for the data 
   * set and the hierarchy coordinates and test part number are allowed.
   * <P>
   * This method should not be used if there are more than 1 data set 
   * coordinate to check - subsequent use can/will degrade Mach runtime 
   * performance.
   * <P>
   * The method should never be called with a null value for coordinate.
   * 
   * @param coordinate the data set coordinate to be accessed
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted to all data streams in the data set 
   * coordinate, else false
   */
  public boolean isDataSetCoordinateAccessPermitted(
    MachDataSetCoordinate coordinate, String requestedPermission
  );
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * analysis module.  Note that this method can only return false if at least 
   * the application is allowed.
   * <P>
   * The method should never be called with a null value for analysisModuleName.
   * 
   * @param analysisModuleName the name of the analysis module to be accessed
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted to the analysis module, else false
   */
  public boolean isAnalysisModuleAccessPermitted(
    String analysisModuleName, String requestedPermission
  );
  
  /**
   * The method verifies that a user has the requested access to the list 
   * of keywords.  If any one of the keywords in the list is not allowed, the 
   * method should return false.
   * <P>
   * The method should never be called with a null value for the list of 
   * keyword.
   * 
   * @param keywords the list of keywords to be checked
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted to the keyword, else false
   */
  public boolean isKeywordAccessPermitted(List<? extends MachKeyword> keywords, String requestedPermission);

  /**
   * The method verifies that a user has the requested access to a particular 
   * keyword.  Note that this is a stricter check than the denying access on 
   * an associated engineering unit.
   * <P>
   * The method should never be called with a null value for keyword.
   * <P>
   * This method should not be used if there are more than 1 keywords to check 
   * - subsequent use can/will degrade Mach runtime performance.
   * 
   * @param keyword the keyword to be accessed
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted to the keyword, else false
   */
  public boolean isKeywordAccessPermitted(MachKeyword keyword, String requestedPermission);

  /**
   * This method verifies that a user has the requested access to a particular 
   * list of MachRetrievalItem object.
   * 
   * @param items the list of MachRetrievalItem to be checked
   * @param requestedPermission one of the Mach.R* access permission
   * @return true if access is allowed for all MachRetrievalItem objects
   */
  public boolean isRetrievalItemAccessPermitted(List<MachRetrievalItem> items,String requestedPermission);
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * documentation.  Note that this is a stricter check than the denying access on
   * an associated documentation units.
   * <P>
   * The method should never be called with a null value for keyword.
   * <P>
   * This method should not be used if there are more than 1 keywords to check 
   * - subsequent use can/will degrade Mach runtime performance.
   * 
   * @param keyword the keyword to be accessed
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted to the documentation, else false
   */
  public boolean isDocumentationAccessPermitted(MachKeyword keyword, String requestedPermission);
  
  
  /**
   * The method sets the user credentials.
   * 
   * @param user the 'user' credential
   * @param group the 'group' credential ('' for not needed)
   * @param password the 'password' credential ('' for not needed)
   */
  public void setCredentials(String user,String group,String password);
}
