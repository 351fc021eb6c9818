/*
 * Shows a dialog built from one layout that holds two buttons, two text views and a checkbox. Both
 * constructors set that layout, so every setter can look up its view by id straight afterwards.
 * The button setters return the dialog, so calls can be chained before show().
 */
package com.daldavel.tinyfarm.normal3.freefull.google.global.android.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class MyAlertDialog extends Dialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
    }
    
    public MyAlertDialog(Context context) {
        super(context);
        // The content view is set here rather than in onCreate, so the setters, which call
        // findViewById, work as soon as the dialog has been constructed.
        setContentView(R.layout.myalertdialog);  
    }
    public MyAlertDialog(Context context, String title) {
        super(context);
        setTitle(title);
        setContentView(R.layout.myalertdialog); 
    }
    public MyAlertDialog setLeftButtonListener(View.OnClickListener l)
    {
        Button leftButton = findViewById(R.id.btn_left);
        leftButton.setOnClickListener(l);
        return this;
    }
    public MyAlertDialog setRightButtonListener(View.OnClickListener l)
    {
        Button rightButton = findViewById(R.id.btn_right);
        rightButton.setOnClickListener(l);
        return this;
    }
    public MyAlertDialog setLeftButtonText(String text)
    {
    	Button leftButton = findViewById(R.id.btn_left);
    	leftButton.setText(text);
        return this;
    }
    public MyAlertDialog setRightButtonText(String text)
    {
    	Button rightButton = findViewById(R.id.btn_right);
    	rightButton.setText(text);
        return this;
    }
    /**
     * Index 0 fills the first text view and index 1 the second; any other index returns without
     * changing anything.
     */
    public void setText(int index, String text)
    {
    	TextView view = null;
    	switch(index)
    	{
    	case 0:
    		view = findViewById(R.id.multiLineText1);
    		break;
    	case 1:
    		view = findViewById(R.id.multiLineText2);
    		break;
    	default:
    		return;
    	}
    	view.setText(text);
    	view.setFocusable(false);
    	
    }
    public void setCheckBoxText(String text)
    {
    	CheckBox checkbox = findViewById(R.id.checkBox_confirm);
    	checkbox.setText(text);
    }
}
