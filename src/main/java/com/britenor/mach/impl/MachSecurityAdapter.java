package com.britenor.mach.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachRetrievalItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The MachSecurityAdapter class is an adapter class for the MachSecurity 
 * interface.  All methods return true meaning they always permit access to the
 * objects.
 *
 */
public class MachSecurityAdapter implements MachSecurity
{
  protected MachMediator mediator;
  protected String message = null;
  
  /**
   * 
   * @param mediator the MachMediator instance 
   */
  public void setMediator(MachMediator mediator)
  {
    this.mediator = mediator;
  }
  /**
   * This method is invoked after security checks fail.  A null pointer can be
   * returned for this method.
   * 
   * @return a message indicating why permission was denied
   */
  public String getPermissionDeniedMessage()
  {
    return message;
  }
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * application module
   * <P>
   * The method should never be called with a null value for applicationName.
   * 
   * @param applicationName the name of the application to check 
   * permission for access to the application
   * @return true if permission granted for the application, else false
   */
  public boolean isApplicationAccessPermitted(String applicationName,String requestedPermission)
  {
    return true;
  }
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * data store
   * <P>
   * The method should never be called with a null value for dataStoreName.
   * 
   * @param dataStoreName the name of the data store to check permission for 
   * access to the data store
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted for the data store, else false
   */
  public boolean isDataStoreAccessPermitted(String dataStoreName,String requestedPermission)
  {
    return true;
  }
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * data set.
   * <P>
   * The method should never be called with a null value for dataSet.
   * 
   * @param dataSet the data set coordinated to be accessed
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted to all data streams in the data set, 
   * else false
   */
  public boolean isDataSetAccessPermitted(MachDataSetName dataSet,String requestedPermission)
  {
    return true;
  }
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * set of data coordinates.
   * <P>
   * The method should never be called with a null value for coordinates.
   * 
   * @param coordinates the data set coordinates to be accessed
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted to all data streams in the data set 
   * coordinates, else false
   */
  public boolean isDataSetCoordinatesAccessPermitted(MachDataSetCoordinates coordinates,String requestedPermission)
  {
    // Stops at the first denied coordinate, and an empty coordinates set is permitted; subclasses
    // only need to override the single-coordinate check.
    Iterator<MachDataSetCoordinate> iterator = coordinates.iterator();
    while (iterator.hasNext())
      if (!isDataSetCoordinateAccessPermitted(iterator.next(),requestedPermission))
        return false;
    return true;
  }
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * data set coordinate.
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
  public boolean isDataSetCoordinateAccessPermitted(MachDataSetCoordinate coordinate,String requestedPermission)
  {
    return true;
  }
  
  /**
   * The method verifies that a user has the requested access to a particular 
   * analysis module.
   * <P>
   * The method should never be called with a null value for analysisModuleName.
   * 
   * @param analysisModuleName the name of the analysis module to be accessed
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted to the analysis module, else false
   */
  public boolean isAnalysisModuleAccessPermitted(String analysisModuleName,String requestedPermission)
  {
    return true;
  }
  
  /**
   * The method verifies that a user has the requested access to the list of 
   * keywords.
   * <P>
   * The method should never be called with a null value for list of keywords.
   * 
   * @param keywords the keywords to be accessed
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted to all of the keywords in the list, 
   * else false
   */
  public boolean isKeywordAccessPermitted(List<? extends MachKeyword> keywords,String requestedPermission)
  {
    return true;
  }
  
  /**
   * Collects every keyword the items refer to and makes a single list check, so subclasses decide
   * on the whole set at once.
   */
  public boolean isRetrievalItemAccessPermitted(List<MachRetrievalItem> items,String requestedPermission)
  {
    List<MachKeyword> keywords = new ArrayList<MachKeyword>();
    // Null items, and items with no script, keyword or expression, add nothing to the check.
    for (MachRetrievalItem item : items)
      if (item != null)
        if (item.getScript() != null || item.getKeyword() != null || item.getExpression() != null)
        {
          MachKeyword keyword = item.getKeyword();
          if (keyword != null)
            keywords.add(keyword);
          else
            if (item.getScript() == null)
            {
              // Only expression items reach this branch; their keywords come from the keyword
              // units of the expression.
              MachAnalysisExpression mae = item.getExpression();
              MachAnalysisExpression.KeywordUnit[] kus = mae.getKeywordUnits();
              for (MachAnalysisExpression.KeywordUnit ku : kus)
                keywords.add(ku.getKeyword());
            }

        }
    // With no keywords collected, the list is empty and the outcome depends only on the list
    // overload.
    return isKeywordAccessPermitted(keywords,requestedPermission);
  }

  /**
   * The method verifies that a user has the requested access to a particular 
   * keyword.
   * <P>
   * This method should not be used if there are more than 1 keywords to check 
   * - subsequent use can/will degrade Mach runtime performance.
   * <P>
   * The method should never be called with a null value for keyword.
   * 
   * @param keyword the keyword to be accessed
   * @param requestedPermission one of the Mach.R* access permissions
   * @return true if permission granted to the keyword, else false
   */
  public boolean isKeywordAccessPermitted(MachKeyword keyword,String requestedPermission)
  {
    return true;
  }
  
  public boolean isDocumentationAccessPermitted(MachKeyword keyword,String requestedPermission)
  {
    return true;
  }
  
  @Override
  public void setCredentials(String user,String group,String password)
  {  
  }

}
