/*
 * Static helpers for querying and walking an accessibility node tree, and for loading strings from
 * another installed package's resources. The find* methods run one platform query (by view id or
 * by text), keep the first match that passes a filter and recycle every other node in the result
 * list, leaving the returned node for the caller. The search* methods and traverseNode instead
 * recurse depth first through getChild and stop at the first hit in pre-order. The getString
 * overloads read text from a package's resources under the locale from LocaleHelper, returning an
 * empty string when the package cannot be found.
 */
package com.privenex.uitasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LocaleHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.List;
import java.util.Locale;

public class UiTaskUtil {

    /**
     * Package names of the system Settings app and of the framework, usable as the packageName
     * argument of getString.
     */
    public static String PACKAGE_SETTINGS = "com.android.settings";
    public static String PACKAGE_SYSTEM = "android";




    /**
     * Logs the depth, class name, view id, text, and clickable and enabled flags of one node;
     * traverseNode calls it for every node it visits, and child must not be null.
     */
    public static void describeNode (int depth,AccessibilityNodeInfo child) {

        LogHelper.log("describeNode level  " + depth);


        LogHelper.log("child getClassName " + child.getClassName());

        LogHelper.log("child getViewIdResourceName " + child.getViewIdResourceName());
        LogHelper.log("child getText " + child.getText());


        LogHelper.log("isClickable " + child.isClickable());
        LogHelper.log("isEnabled " + child.isEnabled());
    }



    /**
     * Returns the first clickable node among those whose view id matches id. Example: if the query
     * returns [A not clickable, B clickable, C clickable], A and C are recycled and B is returned.
     * An empty list or one with no clickable node gives null.
     */
    public static AccessibilityNodeInfo findButtonById(AccessibilityNodeInfo node, String id){
        AccessibilityNodeInfo btn = null;

        List<AccessibilityNodeInfo> btnList = node.findAccessibilityNodeInfosByViewId(id);

        // Once btn is set, the null check sends every later item to recycle, clickable or not.
        for (AccessibilityNodeInfo item : btnList) {
            if(null == btn && item.isClickable()){
                btn = item;
                //don't recyle this one
            }
            else{
                item.recycle();
            }
        }
        return btn;
    }


    /**
     * Same first-clickable pick as findButtonById, but over findAccessibilityNodeInfosByText,
     * which matches nodes whose text contains the given text, ignoring case, so "clear" can also
     * hit "Clear cache".
     */
    public static AccessibilityNodeInfo findButtonByText(AccessibilityNodeInfo node, String text){
        AccessibilityNodeInfo btn = null;

        List<AccessibilityNodeInfo> btnList = node.findAccessibilityNodeInfosByText(text);

        for (AccessibilityNodeInfo item : btnList) {
            if(null == btn && item.isClickable()){
                btn = item;
                //don't recycle this one
            }
            else{
                item.recycle();
            }
        }
        return btn;
    }



    /**
     * Takes the first text match whatever its type, then returns its direct parent only if that
     * parent is clickable; otherwise the parent is recycled and null is returned.
     */
    public static AccessibilityNodeInfo findClickablePanelByChildText(AccessibilityNodeInfo node, String text){

        AccessibilityNodeInfo textView = null;
        List<AccessibilityNodeInfo> childList = node.findAccessibilityNodeInfosByText(text);
        for (AccessibilityNodeInfo item : childList) {
            if(null == textView){
                textView = item;
                //don't recyle this one
            }
            else{
                item.recycle();
            }
        }

        AccessibilityNodeInfo panel = null;
        if(textView != null){
            panel = textView.getParent();

            // Only the immediate parent is tested; a clickable node further up is not looked for.
            if(!panel.isClickable()){
                panel.recycle();
                panel = null;
            }
        }
        return panel;
    }


    /**
     * Like findClickablePanelByChildText, but a match counts only when its view id equals
     * resourceName ignoring case, so a node with the same text in a view with another id is
     * skipped.
     */
    public static AccessibilityNodeInfo findClickablePanelByChildTextAndResourceName(AccessibilityNodeInfo node, String text,
                                                                                    String resourceName){

        AccessibilityNodeInfo textView = null;
        List<AccessibilityNodeInfo> childList = node.findAccessibilityNodeInfosByText(text);

        for (AccessibilityNodeInfo item : childList) {
            // equalsIgnoreCase returns false for a null view id, so nodes without an id are
            // recycled.
            if(null == textView && resourceName.equalsIgnoreCase(item.getViewIdResourceName())){
                textView = item;
                //don't recyle this one
            }
            else{
                item.recycle();
            }
        }

        AccessibilityNodeInfo panel = null;
        if(textView != null){
            panel = textView.getParent();

            if(!panel.isClickable()){
                panel.recycle();
                panel = null;
            }
        }
        return panel;
    }



    /**
     * Returns the first text match whose reported class name is exactly android.widget.TextView;
     * nodes reporting any other class name are recycled.
     */
    public static AccessibilityNodeInfo findTextViewByText(AccessibilityNodeInfo node, String text){
        AccessibilityNodeInfo textView = null;

        List<AccessibilityNodeInfo> strList = node.findAccessibilityNodeInfosByText(text);

        for (AccessibilityNodeInfo item : strList) {
            if(null == textView && item.getClassName().equals(TextView.class.getName())){
                textView = item;
                //don't recycle this one
            }
            else{
                item.recycle();
            }
        }
        return textView;
    }



    /**
     * Copies the context's configuration before setting the locale so the given context's own
     * configuration is left unchanged, then returns resources from a configuration context built
     * from the copy.
     */
    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }


    /**
     * Reads string resId from packageName's resources through the package manager of the app
     * context wrapped in LocaleHelper's locale; resId must be an id from that package's own
     * resource table. Only a missing package is caught here, giving "".
     */
    public static String getString(int resId,String packageName){
        String name = "";
        try {
            Context appContext = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale());
            PackageManager pm = appContext.getPackageManager();
            Resources res = pm.getResourcesForApplication(packageName);

            name =  res.getString(resId);
        }  catch (PackageManager.NameNotFoundException e) {
            LogHelper.logx(e);
        }
        return name;
    }

    /**
     * Looks a string up by entry name, such as "clear_cache_btn_text" in the Settings package.
     * getIdentifier returns 0 for an unknown name and getString(0) then throws
     * Resources.NotFoundException, which is caught so the result stays "".
     */
    public static String getString(String resourceName,String packageName){
        String name = "";
        try {
            Context appContext = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale());

            PackageManager pm = appContext.getPackageManager();
            Resources res = pm.getResourcesForApplication(packageName);

            int id = res.getIdentifier(resourceName, "string",packageName);
            name =  res.getString(id);
        }  catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            LogHelper.logx(e);
        }
        return name;
    }



    /**
     * Depth-first collection of every clickable, enabled node whose class name is in typeList,
     * appended to outDataList in pre-order. The null check at the top also covers null children
     * passed in by the loop below.
     */
    public static void searchAllButtons(AccessibilityNodeInfo node, List<AccessibilityNodeInfo> outDataList, List<String> typeList) {
        if (node == null) {
            return;
        }

        // A node that fails this test is not added, but its children are still searched.
        if (node.isClickable()&& node.isEnabled()) {

            if( typeList.contains(node.getClassName()) ){
                outDataList.add(node);
            }
        }


        //Search by also stepping through each child of the current node and then looking at its siblings etc.
        if (node.getChildCount() > 0) {

            for (int i = 0; i < node.getChildCount(); i++) {

                searchAllButtons(node.getChild(i), outDataList,typeList);
            }
        }
    }



    /**
     * Returns the first clickable, enabled node in pre-order whose text is non-null and not one of
     * textList. Example: with textList ["Cancel"], a button reading "OK" is returned, one reading
     * "Cancel" is skipped, and a clickable node with no text is skipped while its children are
     * still searched.
     */
    public static AccessibilityNodeInfo searchButtonNotHavingText(AccessibilityNodeInfo node, List<String> textList) {
        if (node == null) {
            return null;
        }


        if (node.isClickable()&& node.isEnabled() ) {

            // The comparison is exact and case-sensitive, unlike searchButtonByText.
            if( node.getText() != null && ! textList.contains( node.getText().toString() ) ){

                return node;
            }

        }


        if (node.getChildCount() > 0) {


            for (int i = 0; i < node.getChildCount(); i++) {


                AccessibilityNodeInfo resNode = searchButtonNotHavingText(node.getChild(i), textList);
                if (null != resNode) {

                    return resNode;
                }
            }
        }

        return null;
    }



    /**
     * Pre-order search for a clickable node whose text equals text ignoring case; node must not be
     * null. Concatenating "" turns a null text into the string "null" before the comparison.
     */
    public static AccessibilityNodeInfo searchButtonByText(AccessibilityNodeInfo node, String text) {
        if (text.equalsIgnoreCase( node.getText()+"") ) {
            if (node.isClickable()) {
                return node;
            }
        }


        if (node.getChildCount() > 0) {


            for (int i = 0; i < node.getChildCount(); i++) {


                AccessibilityNodeInfo resNode = searchButtonByText(node.getChild(i), text);
                if (null != resNode) {

                    return resNode;
                }
            }
        }

        return null;
    }

    /**
     * Matches text the same way as searchButtonByText but without any clickable test, and returns
     * the matched node's parent instead of the node itself.
     */
    public static AccessibilityNodeInfo searchPanelByChildText(AccessibilityNodeInfo node, String text) {
        if (text.equalsIgnoreCase( node.getText()+"") )
            return node.getParent();


        if (node.getChildCount() > 0) {


            for (int i = 0; i < node.getChildCount(); i++) {


                AccessibilityNodeInfo resNode = searchPanelByChildText(node.getChild(i), text);
                if (null != resNode) {

                    return resNode;
                }
            }
        }

        return null;
    }


    /**
     * Logs every node in pre-order with its depth via describeNode. Leaf nodes return null and the
     * loop only passes on a child's result, so the method returns null after the whole tree has
     * been logged.
     */
    public static AccessibilityNodeInfo traverseNode(int depth, AccessibilityNodeInfo node) {
        if (node == null) {
            return null;
        }
        describeNode(depth, node);


        AccessibilityNodeInfo resNode = null;

        if (node.getChildCount() > 0) {


            for (int i = 0; i < node.getChildCount(); i++) {



                // depth is raised before each child and lowered after, so siblings log at the same
                // depth: a root at 0 gives each of its children 1.
                depth++;
                resNode = traverseNode(depth, node.getChild(i));

                if (null != resNode) {

                    return resNode;
                }
                depth--;
            }
        }





        return null;
    }

    /**
     * Starts the dump at depth 0 for the given root.
     */
    public static AccessibilityNodeInfo traverseNode(AccessibilityNodeInfo node) {
        return traverseNode(0, node);
    }




}
