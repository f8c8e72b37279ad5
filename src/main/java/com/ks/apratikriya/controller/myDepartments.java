package com.ks.apratikriya.controller;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen of the larger program that this code only opens by intent; it is not part of this
 * code, and stands here empty so that opening it works.
 */
public class myDepartments extends AppCompatActivity {
}
