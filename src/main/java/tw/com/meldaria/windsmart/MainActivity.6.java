/*
 * Parses incoming wind-sensor frames held as hex text and turns them into the live display of
 * speed, Beaufort number, direction, temperature, maximum, average and battery state.
 * NewDataReceived reloads the user's settings from the "UporabniskeNastavitve" preferences on
 * every call. It then picks one of three frame layouts by marker text and slices the 32-bit
 * payload into address, battery flag, speed and a trailing field. Only frames whose address
 * matches the configured sensor address update the screen, the shared Globalni values and the
 * alarm. Fields such as max, smer_od and the running sums carry state from one frame to the next,
 * so frames must be handled one at a time in arrival order.
 */
package tw.com.meldaria.windsmart;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps per-session measurement state in instance fields; the two low-battery flags and the alarm
 * player are static and so shared by every instance.
 */
public class MainActivity extends Activity {

	/**
	 * Last received frame as hex text; NewDataReceived parses this field, so it must be filled
	 * before each call.
	 */
	private String podatki;
	/**
	 * Sensor address decoded from the latest speed frame and compared with WS_add; WDadresa plays
	 * the same role for direction frames against WD_add.
	 */
	private int WSadresa; 
    private int WDadresa; 
    
    /**
     * These settings are overwritten from shared preferences at the start of every NewDataReceived
     * call, so values saved elsewhere take effect on the next frame.
     */
    private short WS_add;
    private short WD_add;
    /**
     * T_unit 0 shows Celsius and 1 Fahrenheit; SP_unit 0 keeps the m/s value, while 1, 2 and 3
     * multiply it by 3.6, 1.94 and 2.24, the km/h, knot and mph factors.
     */
    private byte T_unit;
    private byte SP_unit;
    private boolean AlarmON;
    private boolean LogON;
    private boolean cloudLive;
    /**
     * Alarm threshold compared against the speed after conversion to the SP_unit unit, so it is in
     * whatever unit is on screen.
     */
    private short AlarmV;

    
    /**
     * Static and shared across instances; this code only pauses it when the alarm clears, and only
     * if it is not null.
     */
    private static MediaPlayer alarm_sound;
    
    /**
     * Must be true for the alarm to start; clearing the alarm does not check it.
     */
    private boolean ActIsRunning;
    
    /**
     * Set from bit 10 of matching speed or direction frames and combined at the end of each call
     * into the battery icon.
     */
    public static boolean WS_lowbatt = false;
    public static boolean WD_lowbatt = false;
    
    /**
     * True after a frame of the first marker family, which carries speed plus temperature or
     * direction, and false after the other two families.
     */
    private boolean vrsta_senzorja;
    
    /**
     * Both receive the latest speed in m/s that passed the 0 to 70 range check.
     */
    private float live_meritev;
    private float zadnja_meritev;
    
    /**
     * Peaks, sums and counters named for 2 s and 10 s speed windows, 2 s and 5 min temperature
     * windows and 24 h temperature extremes; this method only accumulates into them.
     */
    float speed10sPeak;
    float speed2sPeak;
    int stevecDirBuffer10s;
    int stevecDirBuffer2s;
    int stevecSpeed10s;
    int stevecSpeed2s;
    int stevecTemp2s;
    int stevecTemp5min;
    float temp24hMax;
    float temp24hMin;
    Float temp_C;
    Float temp_F;
    float vsotaSpeed10sAvg;
    float vsotaSpeed2sAvg;
    double vsotaTemp2s;
    float vsotaTemp5minAvg;
    /**
     * Direction samples in whole degrees; stevecDirBuffer2s and stevecDirBuffer10s are their write
     * positions.
     */
    int[] dirBuffer2s = new int[10];
    int[] dirBuffer10s = new int[100];
    /**
     * Both start true. speedNiDosega turns false on a matching speed frame, and dirNiDosega turns
     * false on a matching combined frame or direction frame. speedNiDosega decides whether
     * direction frames blink the signal icon.
     */
    boolean speedNiDosega = true;
    boolean dirNiDosega = true;
    /**
     * Corrections: the raw speed count is multiplied by hitrost_popravek, the raw temperature
     * count gets temp_popravek added, and the direction gets smer_popravek degrees added.
     */
    float hitrost_popravek = 0.0F;
    float temp_popravek = 0.0F;
    int smer_popravek = 0;
    /**
     * Start and end angles of the compass needle rotation; smer_od holds where the previous
     * animation ended and can be negative after wrap handling.
     */
    float smer_od = 0.0F;
    float smer_do = 0.0F;
    /**
     * Session maximum and average speed in m/s; avg is read for display here and is not assigned
     * in this method.
     */
    float max = 0.0F;
    float avg = 0.0F;
    int stevec_hitrost = 0;
    int stevec_smer = 0;
    /**
     * Counts, sums and maxima for the graph and the 3-minute graph, updated per in-range speed
     * sample; stevec_prejetih_za_graf_combi counts temperature samples from the first frame
     * family.
     */
    int stevec_prejetih_za_graf = 0;
    int stevec_prejetih_za_graf_combi = 0;
    float vsota_hitrosti_za_graf = 0.0F;
    float max_za_graf = 0.0F;
    int stevec_prejetih_za_graf_3min = 0;
    float vsota_hitrosti_za_graf_3min = 0.0F;
    float max_za_graf_3min = 0.0F;
    /**
     * Running temperature sums that take the Celsius value even in Fahrenheit mode;
     * vsota_temperatur collects the second frame family and vsota_temperatur_combi the first.
     */
    float vsota_temperatur = 0.0F;
    float vsota_temperatur_combi = 0.0F;
    /**
     * Last displayed temperature text for each unit, with a dot as the decimal separator.
     */
    String temp_String_C = "";
    String temp_String_F = "";
    int stevilo_meritev_za_avg = 0;
    boolean hitrost_prisotna = false;
    boolean smer_prisotna = false;
    /**
     * Latches while the alarm is showing, so the blink animation and sound start once per
     * threshold crossing rather than on every frame.
     */
    boolean alarm_aktiviran = false;
    

    /**
     * Parses one frame and returns nothing; all effects go to views, fields and the Globalni
     * application object. It touches views and creates a Handler, so it must run on the UI thread.
     */
    private void NewDataReceived(String zadnjiZapis) {
    	
    	Globalni globVars = (Globalni)getApplicationContext();
    	
    	// 9999 pomeni, da vrednost ni bila prejeta
    	float gustSpeed = 9999;
    	// The final accumulation block tests each of these against 9999, so one frame can add
    	// speed, direction and temperature independently.
    	int direction = 9999;
    	float temperature = 9999;
    	
        // Battery icon, updated at the very end for every frame type.
        ImageView plocev_lowbat = (ImageView) findViewById(R.id.imageView5);
        
        // Preberemo nastavitve uporabnika
    	SharedPreferences userData = getSharedPreferences("UporabniskeNastavitve", 0);
        // Missing keys default to 0 or false, so an unset address is 0 and only matches frames
        // that carry address 0.
        WS_add = (short) userData.getInt("WS_add", 0);
        WD_add = (short) userData.getInt("WD_add", 0);
        T_unit = (byte) userData.getInt("T_unit", 0);
        SP_unit = (byte) userData.getInt("SP_unit", 0);
        AlarmON = userData.getBoolean("AlarmON", false);
        LogON = userData.getBoolean("LogON", false);
        cloudLive = userData.getBoolean("cloudLive", false);
        AlarmV = (short) userData.getInt("AlarmV", 0);
    	
        String binPrevod = "";
        
        //ugotovimo, kaj smo prejeli
        if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE02") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE07") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE08") > -1 ){
        	
        	vrsta_senzorja = true;
        	
            // Takes the 8 hex digits at positions 50 to 57, the 32-bit payload; a shorter text
            // makes substring throw. The loop below left-pads the binary string to 32 characters
            // so the fixed bit positions line up; for example, a 29-character result gets three
            // leading zeros.
            binPrevod = podatki.substring(46 + 4, 54 + 4);
            binPrevod = hex2bin(binPrevod);
            
            //ce je potrebno zapolnimo se zacetne bite
            for (int i = binPrevod.length(); i < 32; i++) { 
    			binPrevod = "0" + binPrevod;
    		}
            
            // iz binarne besede prevedemo hitrost vetra
            float hitrostFloat = Integer.parseInt(binPrevod.substring(11, 21), 2) * hitrost_popravek;
            // Bits 11 to 20 are a 10-bit raw speed from 0 to 1023, scaled into tenths of m/s; for
            // example, raw 123 with a factor of 1.0 gives 123, shown as 12.3 m/s.
            if (hitrostFloat < 0)
    			hitrostFloat = 0;
            
            // Bits 1 to 9 form a 9-bit sender address from 0 to 511; bit 0 is not read.
            WSadresa = Integer.parseInt(binPrevod.substring(1, 10),2);
            
            //preverimo ce je iz novega vira, ce je pravi ga prikazimo
            if(WSadresa == WS_add){
            	
            	// Passes the value still in tenths and not unit-converted to the shared
            	// application object.
            	globVars.setCurrHitrost(hitrostFloat);
            	
            	// preveri ce je wind sensor sporocil crko procnt baterije
    			if (Integer.parseInt(binPrevod.substring(10, 11),2) == 1)
    				WS_lowbatt = true;
    			else 
    				WS_lowbatt = false;
            	
    			// The frame matched WS_add, so the speed counter and presence flags are set before
    			// any display work.
    			stevec_hitrost++;
    			hitrost_prisotna = true;
    			speedNiDosega = false;
    			dirNiDosega = false;

    			// limit marks readings that reach 100 or more in the chosen unit. The speed is
    			// then rounded to a whole count of tenths and the decimal is hidden later. For
    			// example, raw 300 is 30 m/s, which is 108 km/h in mode 1, so limit is set.
    			boolean limit = false;
    			
    			float kmhFl= 0;
    			
    			switch (SP_unit) {
    			case 1:
    				kmhFl = hitrostFloat/10;
    				kmhFl = (float) (kmhFl * 3.6);
    				if (kmhFl >= 100){
    					hitrostFloat = Math.round(hitrostFloat);
    					limit = true;
    				}
    				break;
    			case 2:
    				kmhFl = hitrostFloat/10;
    				kmhFl = (float) (kmhFl * 1.94);
    				if (kmhFl >= 100){
    					hitrostFloat = Math.round(hitrostFloat);
    					limit = true;
    				}
    				break;
    			case 3:
    				kmhFl = hitrostFloat/10;
    				kmhFl = (float) (kmhFl * 2.24);
    				if (kmhFl >= 100){
    					hitrostFloat = Math.round(hitrostFloat);
    					limit = true;
    				}
    				break; 
    			default:
    				break;
    			}
    			
    			//za graf
                gustSpeed = hitrostFloat/10;
                
                //to se samo prikazuje
                
                TextView tHitrost = (TextView) findViewById(R.id.textView1);
                TextView tHitrostDec = (TextView) findViewById(R.id.textView2);
                TextView tHitrostTxt = (TextView) findViewById(R.id.textView11);
                TextView textView8Orientir = (TextView) findViewById(R.id.orientir);
                TextView tMax = (TextView) findViewById(R.id.textView9);
                TextView tAvg = (TextView) findViewById(R.id.textView5);
                TextView t_unit = (TextView) findViewById(R.id.textView6);
                
                ImageView signalWS = (ImageView) findViewById(R.id.signal1);
                
                // Signal icon blink: it is set to signal1 right below, and the posted runnable
                // sets signal0 250 ms later through a Handler on the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                	 ImageView signalWS = (ImageView) findViewById(R.id.signal1);
                    @Override
                    public void run() {
                    	signalWS.setImageResource(R.drawable.signal0);
                    }
                }, 250);
                
                signalWS.setImageResource(R.drawable.signal1);
                
                // Beaufortova lestvica iz hitrosti v m/s
                if(gustSpeed < 0.3)
                	tHitrostTxt.setText("0");
                else if(gustSpeed >= 0.3 && gustSpeed <= 1.5 )
                	tHitrostTxt.setText("1");
                else if(gustSpeed >= 1.6 && gustSpeed <= 3.4 )
                	tHitrostTxt.setText("2");
                else if(gustSpeed >= 3.5 && gustSpeed <= 5.4 )
                	tHitrostTxt.setText("3");
                else if(gustSpeed >= 5.5 && gustSpeed <= 7.9 )
                	tHitrostTxt.setText("4");
                else if(gustSpeed >= 8.0 && gustSpeed <= 10.7 )
                	tHitrostTxt.setText("5");
                else if(gustSpeed >= 10.8 && gustSpeed <= 13.8 )
                	tHitrostTxt.setText("6");
                else if(gustSpeed >= 13.9 && gustSpeed <= 17.1 )
                	tHitrostTxt.setText("7");
                else if(gustSpeed >= 17.2 && gustSpeed <= 20.7 )
                	tHitrostTxt.setText("8");
                else if(gustSpeed >= 20.8 && gustSpeed <= 24.4 )
                	tHitrostTxt.setText("9");
                else if(gustSpeed >= 24.5 && gustSpeed <= 28.4 )
                	tHitrostTxt.setText("10");
                else if(gustSpeed >= 28.5 && gustSpeed <= 32.6 )
                	tHitrostTxt.setText("11");
                else if(gustSpeed >= 32.7)
                	tHitrostTxt.setText("12");
                
                //namen prikazali rezultat le ce smo znotraj obsega apretna 0-70
                if(gustSpeed >= 0 && gustSpeed <= 70){
                	
                	// Only speeds from 0 to 70 m/s update max, the average, graph data and the big
                	// display. Out-of-range speeds still set the Beaufort text above and feed the
                	// window sums at the end.
                	if(gustSpeed >= max)
                		max = gustSpeed;
                	
                	//povprecje
                	stevilo_meritev_za_avg++;
                	// The average helpers run after the counter is incremented and before avg is
                	// displayed below.
                	dodajAVG_mer(gustSpeed);
                	
                	zadnja_meritev = gustSpeed;
            		live_meritev = gustSpeed;
            		
            		izracunAVG();
                	
                	//za graf
                	//povecamo stevec prejetih podatkov za graf
                	stevec_prejetih_za_graf++;
                	//za graf za 3 min povecamo stevec prejetih podatkov
                	stevec_prejetih_za_graf_3min++;
                	
                	//dodamo trenutno hitrost k vsoti hitrosti za izracun povprecne hitrosti
                	vsota_hitrosti_za_graf += gustSpeed;
                	vsota_hitrosti_za_graf_3min += gustSpeed;
                	
                	//ali je trenutna hitrost vecja od max tako do sedaj najvecje? Ce je hitrost zaokrozimo na cela stevila in vsako meritev delimo z 10 da dobimo dejanske vrednosti
                	if(gustSpeed >= max_za_graf){
                		// The comparison is in m/s, but the stored value comes from hitrostFloat,
                		// which is still in tenths and not yet unit-converted here. For example,
                		// 123.4 rounds to 123 and becomes 12.3.
                		max_za_graf = hitrostFloat;
                		max_za_graf = (float) Math.round(max_za_graf);
                		max_za_graf = max_za_graf/10;
                	}
                	
                	//ali je trenutna hitrost vecja od max tako do sedaj najvecje? Ce je hitrost zaokrozimo na cela stevila in vsako meritev delimo z 10 da dobimo dejanske vrednosti
                	if(gustSpeed >= max_za_graf_3min){
                		// Same rounding for the 3-minute maximum, which keeps its own running
                		// value.
                		max_za_graf_3min = hitrostFloat;
                		max_za_graf_3min = (float) Math.round(max_za_graf_3min);
                		max_za_graf_3min = max_za_graf_3min/10;
                	}
                	
                	//prikaz max			
                	switch (SP_unit) {
        			// From here hitrostFloat is converted to the display unit, so the digit split
        			// and the alarm test below work in that unit; max and avg stay in m/s and are
        			// scaled only for their text.
        			case 0:
        				if(max >= 100)
            				tMax.setText(String.valueOf(Math.round(max)));
            			else
            				tMax.setText(String.format("%.1f",max).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg).replace(',', '.'));
        				break;
        			case 1:
        				// For example, 12.3 m/s is 123 tenths; times 3.6 this gives 442.8, which
        				// is displayed as 44.2.
        				hitrostFloat = (float) (hitrostFloat*3.6);
        				// A maximum at or above 100 in the shown unit is printed as a whole
        				// number, so 30 m/s shows as 108 rather than 108.0.
        				if(max*3.6 >= 100)
            				tMax.setText(String.valueOf(Math.round(max*3.6)));
            			else
            				tMax.setText(String.format("%.1f",max*3.6).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg*3.6).replace(',', '.'));
        				break;
        			case 2:
        				hitrostFloat = (float) (hitrostFloat*1.94);
        				if(max*1.94 >= 100)
            				tMax.setText(String.valueOf(Math.round(max*1.94)));
            			else
            				tMax.setText(String.format("%.1f",max*1.94).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg*1.94).replace(',', '.'));
        				break;
        			case 3:
        				hitrostFloat = (float) (hitrostFloat*2.24);
        				if(max*2.24 >= 100)
            				tMax.setText(String.valueOf(Math.round(max*2.24)));
            			else
            				tMax.setText(String.format("%.1f",max*2.24).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg*2.24).replace(',', '.'));
        				break; 
        			default:
        				break;
        			}

					//prikaza integer
                	String s_hitrost = String.valueOf((int)hitrostFloat);
					// The speed is an integer count of tenths in the display unit: all but the
					// last digit form the whole part and the last digit is the decimal. So 442
					// shows as 44 and .2, and a single digit 7 shows as 0 and .7.
					String tHitrostInt;
					String tHitrostDecP;
					
					//zadnja stevka je decimalka, ostalo je celi del
					if(s_hitrost.length() > 1)
						tHitrostInt = s_hitrost.substring(0, s_hitrost.length()-1);
					else 
						tHitrostInt = "0";
					
					String tHitrostDecS = s_hitrost.substring(s_hitrost.length()-1, s_hitrost.length());
					tHitrost.setText(tHitrostInt);
					
					//prikaz dec
					tHitrostDecP = "." + tHitrostDecS;
					
					tHitrostDec.setText(tHitrostDecP);
                    
                    //prikaz textual
                    textView8Orientir.setText("");
                    //prikazati decimalko?
                    if(limit){
                        // With limit set, the decimal view is removed from layout instead of
                        // showing a fraction next to a three-digit number.
                        tHitrostDec.setText("");
                        tHitrostDec.setVisibility(View.GONE);
                    }else{
                  	  tHitrostDec.setVisibility(View.VISIBLE);
                    }
                    
                    // Animacija vzorec
        			final Animation animationAlarm = new AlphaAnimation(0, 1); 
        			// Fades between invisible and visible, 400 ms each way after a 150 ms offset,
        			// repeating until cleared.
        			animationAlarm.setDuration(400);
        			animationAlarm.setStartOffset(150);
        			animationAlarm.setRepeatMode(Animation.REVERSE);
        			animationAlarm.setRepeatCount(Animation.INFINITE);
                    
        			if(AlarmON == true && ActIsRunning){
                        // hitrostFloat holds tenths in the display unit, so dividing by 10
                        // compares it with AlarmV in that unit; for example, 442.8/10 = 44.28
                        // triggers at an AlarmV of 44 or below.
                        if(hitrostFloat/10 >= AlarmV){        
                    	   	// aktiviramo animacijo
                    	   	tHitrost.setTextColor(Color.parseColor("#e91414"));
                    	   	tHitrostDec.setTextColor(Color.parseColor("#e91414"));
                    	   	
                    	   	if(alarm_aktiviran != true){
                    	   	tHitrost.startAnimation(animationAlarm);
                       	   	tHitrostDec.startAnimation(animationAlarm);
                    	   	playAlarm();
                    	   	}
                           
                    	   	alarm_aktiviran = true;
                        }
        			}
                    
                    // zapudimo alarm ko je hitroost pod nastavljenim alarmom
        		   if(hitrostFloat/10 >= AlarmV && AlarmON == true){
        			   
        		   }else{
        		   	   // Runs whenever the converted speed is below AlarmV or the alarm is off;
        		   	   // animations and sound are stopped only if the alarm was latched.
        		   	   tHitrost.setTextColor(Color.parseColor("#148fc5"));
   	   				   tHitrostDec.setTextColor(Color.parseColor("#148fc5"));
   	   				   if(alarm_aktiviran == true){
   	   					  tHitrost.clearAnimation();
              		   	  tHitrostDec.clearAnimation();
    	 			       if(alarm_sound != null){
    	 			    	   alarm_sound.pause();
    	 			       }
    			   	   }
   	   				   alarm_aktiviran = false;
        		   }
        	   
			   int combi = 0;		
        	   
        	   //bit 21 doloci, ali sledi temperatura ali smer vetra
        	   combi = Integer.parseInt(binPrevod.substring(21, 22),2);
        	   // From here binPrevod holds only the last 10 bits, 22 to 31, replacing the full
        	   // word.
        	   binPrevod = binPrevod.substring(22, 32);
        	   
        	   if(combi == 1){

        		   // The raw 10-bit temperature has an offset of 300 and a scale of 0.1 °C; for
        		   // example, raw 520 gives 22.0 °C. Values outside -30 to 70 are ignored and
        		   // leave temperature at 9999.
        		   float dirFloat = Integer.parseInt(binPrevod, 2) + temp_popravek;
        		   stevec_prejetih_za_graf_combi++;
        		   dirFloat = dirFloat -300;
        		   dirFloat = dirFloat/10;
        		   
        		   if(dirFloat >= -30 && dirFloat <= 70){
        			   if(T_unit == 0){//C
       					// Formatting to one decimal and parsing back makes the stored value equal
       					// the displayed one. The replace handles default locales that format with
       					// a comma.
       					String testFl = "" + String.format("%.1f",dirFloat).replace(',', '.') + "";
       					float testFlowFLoat = Float.parseFloat(testFl);
       	                vsota_temperatur_combi += testFlowFLoat;
       	                temp_C = testFlowFLoat;
       	                temp_String_C = testFl;
       					PrikaziTemp(testFl);
       	                t_unit.setText("°C");
       				}
       				else if(T_unit == 1){//F
       					// The Fahrenheit text is °C times 1.8 plus 32, so 22.0 gives 71.6, but the
       					// sum still takes the Celsius value.
       					String testFl = "" + String.format("%.1f",(dirFloat*1.8) + 32).replace(',', '.') + "";
       					float testFlowFLoat = Float.parseFloat("" + String.format("%.1f",dirFloat).replace(',', '.') + "");
       					vsota_temperatur_combi += testFlowFLoat;
       	                temp_F = Float.parseFloat(testFl);
       	                temp_String_F = testFl;
       					PrikaziTemp(testFl);
       	                t_unit.setText("°F");
       				}
       				// temperature stays in Celsius for the window sums, whatever T_unit is.
       				temperature = dirFloat;
        		   }
        	   }else{
        	       TextView textView8Smer = (TextView) findViewById(R.id.textView8);
        		   ImageView smer = (ImageView) findViewById(R.id.imageView4);
        		   stevec_smer++;
        		   
        		   // The direction is the 10-bit value in degrees plus smer_popravek, wrapped once
        		   // into 0 to 359; for example, 350 plus 20 gives 370 and then 10.
        		   float dirFloat = Integer.parseInt(binPrevod, 2) + smer_popravek;
                	   if(dirFloat > 359)
                			   dirFloat = dirFloat -360;
                	   if(dirFloat < 0)
                			   dirFloat = dirFloat +360;
                	   // In this family the shared direction is updated only after the speed
                	   // address matched.
                	   globVars.setCurrSmer(Math.round(dirFloat));
                	   
                	   direction = Math.round(dirFloat);
                	   
                	   int smerInt = Math.round(dirFloat);
                	   smer_do = smerInt;
                	   if(smer_do >= 0 || smer_do <= 359){
                		   
                          textView8Smer.setText("" + String.valueOf(smerInt) + "°");
                       
                          // Picks the short way round. From 350 to 10, smer_od becomes -10, so the
                          // needle turns 20 degrees forward instead of 340 back. From 10 to 350,
                          // smer_do becomes -10.
                          if(smer_od < 180 && smer_do > 180 && smer_od-smer_do < -180){
                            smer_do = smer_do -360;
                          }else if(smer_od > 180 && smer_do < 180 && smer_od-smer_do > 180){
                            smer_od = smer_od -360;
                          }
                       
                       // Rotates the needle about its centre over 900 ms and keeps the final angle
                       // after the animation ends.
                       RotateAnimation rotateAnim = new RotateAnimation(smer_od, smer_do, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                       rotateAnim.setDuration(900);
                       rotateAnim.setFillAfter(true);
                       smer.startAnimation(rotateAnim);
                       
                       // One angle has already been shifted, so these tests no longer match and
                       // smer_od takes smer_do. The next rotation therefore starts where this one
                       // stopped, possibly at a negative angle.
                       if(smer_od < 180 && smer_do > 180 && smer_od-smer_do < -180){
                         smer_od = smer_do + 360;
                       }else if(smer_od > 180 && smer_do < 180 && smer_od-smer_do > 180){
                         smer_od = smer_do;
                       }else{
                         smer_od = smer_do;
                       }
                   	}
	          }
                }
            }
        }
        else if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE00") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE06") > -1){
        	
        	// Same layout for address, battery and speed, but bits 21 to 31 form an 11-bit
        	// temperature and there is no direction field.
        	vrsta_senzorja = false;
            binPrevod = podatki.substring(46 + 4, 54 + 4);
            binPrevod = hex2bin(binPrevod);
            
            //ce je potrebno zapolnimo se zacetne bite
            for (int i = binPrevod.length(); i < 32; i++) { 
    			binPrevod = "0" + binPrevod;
    		}
            
            // iz binarne besede prevedemo hitrost vetra
            float hitrostFloat = Integer.parseInt(binPrevod.substring(11, 21), 2);
            
            // Same scaling and clamping at zero as in the first frame family.
            hitrostFloat = hitrostFloat * hitrost_popravek;
            if (hitrostFloat < 0)
    			hitrostFloat = 0;
    		
            WSadresa = Integer.parseInt(binPrevod.substring(1, 10),2);
        
            //preverimo ce je iz novega vira, ce je pravi ga prikazimo
            if(WSadresa == WS_add){
                
            	globVars.setCurrHitrost(hitrostFloat);
            	
            	// preveri ce je wind sensor sporocil crko procnt baterije
    			if (Integer.parseInt(binPrevod.substring(10, 11),2) == 1)
    				WS_lowbatt = true;
    			else
    				WS_lowbatt = false;
            	
    			// dirNiDosega is left unchanged because these frames carry no direction.
    			stevec_hitrost++;
    			hitrost_prisotna = true;
    			speedNiDosega = false;
				
				boolean limit = false;
				
				float kmhFl= 0;
				
    			switch (SP_unit) {
    			case 1:
    				kmhFl = hitrostFloat/10;
    				kmhFl = (float) (kmhFl * 3.6);
    				if (kmhFl >= 100){
    					hitrostFloat = Math.round(hitrostFloat);
    					limit = true;
    				}
    				break;
    			case 2:
    				kmhFl = hitrostFloat/10;
    				kmhFl = (float) (kmhFl * 1.94);
    				if (kmhFl >= 100){
    					hitrostFloat = Math.round(hitrostFloat);
    					limit = true;
    				}
    				break;
    			case 3:
    				kmhFl = hitrostFloat/10;
    				kmhFl = (float) (kmhFl * 2.24);
    				if (kmhFl >= 100){
    					hitrostFloat = Math.round(hitrostFloat);
    					limit = true;
    				}
    				break; 
    			default:
    				break;
    			}
    			
    			//za graf
                gustSpeed = hitrostFloat/10;
    			
    			//to se samo prikazuje
                
                TextView tHitrost = (TextView) findViewById(R.id.textView1);
                TextView tHitrostDec = (TextView) findViewById(R.id.textView2);
                TextView tHitrostTxt = (TextView) findViewById(R.id.textView11);
                TextView textView8Orientir = (TextView) findViewById(R.id.orientir);
                TextView tSmerst = (TextView) findViewById(R.id.textView4);
                TextView tMax = (TextView) findViewById(R.id.textView9);
                TextView tAvg = (TextView) findViewById(R.id.textView5);
                TextView t_unit = (TextView) findViewById(R.id.textView6);
                
                ImageView signalWS = (ImageView) findViewById(R.id.signal1);
                
                // Same 250 ms blink as in the first frame family.
                new Handler().postDelayed(new Runnable() {
                	 ImageView signalWS = (ImageView) findViewById(R.id.signal1);
                    @Override
                    public void run() {
                    	signalWS.setImageResource(R.drawable.signal0);
                    }
                }, 250);
                
                signalWS.setImageResource(R.drawable.signal1);
                
                // Beaufortova lestvica iz hitrosti v m/s
                if(gustSpeed < 0.3)
                	tHitrostTxt.setText("0");
                else if(gustSpeed >= 0.3 && gustSpeed <= 1.5 )
                	tHitrostTxt.setText("1");
                else if(gustSpeed >= 1.6 && gustSpeed <= 3.4 )
                	tHitrostTxt.setText("2");
                else if(gustSpeed >= 3.5 && gustSpeed <= 5.4 )
                	tHitrostTxt.setText("3");
                else if(gustSpeed >= 5.5 && gustSpeed <= 7.9 )
                	tHitrostTxt.setText("4");
                else if(gustSpeed >= 8.0 && gustSpeed <= 10.7 )
                	tHitrostTxt.setText("5");
                else if(gustSpeed >= 10.8 && gustSpeed <= 13.8 )
                	tHitrostTxt.setText("6");
                else if(gustSpeed >= 13.9 && gustSpeed <= 17.1 )
                	tHitrostTxt.setText("7");
                else if(gustSpeed >= 17.2 && gustSpeed <= 20.7 )
                	tHitrostTxt.setText("8");
                else if(gustSpeed >= 20.8 && gustSpeed <= 24.4 )
                	tHitrostTxt.setText("9");
                else if(gustSpeed >= 24.5 && gustSpeed <= 28.4 )
                	tHitrostTxt.setText("10");
                else if(gustSpeed >= 28.5 && gustSpeed <= 32.6 )
                	tHitrostTxt.setText("11");
                else if(gustSpeed >= 32.7)
                	tHitrostTxt.setText("12");

                //namen prikazali rezultat le ce smo znotraj obsega apretna 0-70
                if(gustSpeed >= 0 && gustSpeed <= 70){
                	
                	// Same range gate and display handling as the first frame family; both copies
                	// must be changed together to keep the display consistent.
                	if(gustSpeed >= max)
                		max = gustSpeed;
                	
                	//povprecje
                	stevilo_meritev_za_avg++;
                	dodajAVG_mer(gustSpeed);
                	
                	zadnja_meritev = gustSpeed;
            		live_meritev = gustSpeed;
            		
            		izracunAVG();
                	
                	//za graf
                	//povecamo stevec prejetih podatkov za graf
                	stevec_prejetih_za_graf++;
                	//za graf za 3 min povecamo stevec prejetih podatkov
                	stevec_prejetih_za_graf_3min++;
                	
                	//dodamo trenutno hitrost k vsoti hitrosti za izracun povprecne hitrosti
                	vsota_hitrosti_za_graf += gustSpeed;
                	vsota_hitrosti_za_graf_3min += gustSpeed;
                	
                	//ali je trenutna hitrost vecja od max tako do sedaj najvecje? Ce je hitrost zaokrozimo na cela stevila in vsako meritev delimo z 10 da dobimo dejanske vrednosti
                	if(gustSpeed >= max_za_graf){
                		// Stored from the unconverted tenths value, rounded and divided by 10,
                		// exactly as in the first frame family.
                		max_za_graf = hitrostFloat;
                		max_za_graf = (float) Math.round(max_za_graf);
                		max_za_graf = max_za_graf/10;
                	}
                	
                	//ali je trenutna hitrost vecja od max tako do sedaj najvecje? Ce je hitrost zaokrozimo na cela stevila in vsako meritev delimo z 10 da dobimo dejanske vrednosti
                	if(gustSpeed >= max_za_graf_3min){
                		max_za_graf_3min = hitrostFloat;
                		max_za_graf_3min = (float) Math.round(max_za_graf_3min);
                		max_za_graf_3min = max_za_graf_3min/10;
                	}
                	
                	//prikaz max			
                	switch (SP_unit) {
        			case 0:
        				if(max >= 100)
            				tMax.setText(String.valueOf(Math.round(max)));
            			else
            				tMax.setText(String.format("%.1f",max).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg).replace(',', '.'));
        				break;
        			case 1:
        				hitrostFloat = (float) (hitrostFloat*3.6);
        				if(max*3.6 >= 100)
            				tMax.setText(String.valueOf(Math.round(max*3.6)));
            			else
            				tMax.setText(String.format("%.1f",max*3.6).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg*3.6).replace(',', '.'));
        				break;
        			case 2:
        				hitrostFloat = (float) (hitrostFloat*1.94);
        				if(max*1.94 >= 100)
            				tMax.setText(String.valueOf(Math.round(max*1.94)));
            			else
            				tMax.setText(String.format("%.1f",max*1.94).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg*1.94).replace(',', '.'));
        				break;
        			case 3:
        				hitrostFloat = (float) (hitrostFloat*2.24);
        				if(max*2.24 >= 100)
            				tMax.setText(String.valueOf(Math.round(max*2.24)));
            			else
            				tMax.setText(String.format("%.1f",max*2.24).replace(',', '.'));
        				//prikaz avg
        				tAvg.setText(String.format("%.1f",avg*2.24).replace(',', '.'));
        				break; 
        			default:
        				break;
        			}

					//prikaza integer
                	String s_hitrost = String.valueOf((int)hitrostFloat);
					String tHitrostInt;
					String tHitrostDecP;
					
					//zadnja stevka je decimalka, ostalo je celi del
					if(s_hitrost.length() > 1)
						tHitrostInt = s_hitrost.substring(0, s_hitrost.length()-1);
					else 
						tHitrostInt = "0";
					String tHitrostDecS = s_hitrost.substring(s_hitrost.length()-1, s_hitrost.length());
					tHitrost.setText(tHitrostInt);
					
					//prikaz dec
					tHitrostDecP = "." + tHitrostDecS;
					
					tHitrostDec.setText(tHitrostDecP);
                    
                    //prikaz textual
                    textView8Orientir.setText("");
                    //prikazati decimalko?
                    if(limit){
                        tHitrostDec.setText("");
                        tHitrostDec.setVisibility(View.GONE);
                    }else{
                    	tHitrostDec.setVisibility(View.VISIBLE);
                    }
                    
                    // Animacija vzorec
        			final Animation animationAlarm = new AlphaAnimation(0, 1); 
        			animationAlarm.setDuration(400);
        			animationAlarm.setStartOffset(150);
        			animationAlarm.setRepeatMode(Animation.REVERSE);
        			animationAlarm.setRepeatCount(Animation.INFINITE);
                    
        			if(AlarmON == true && ActIsRunning){
                        if(hitrostFloat/10 >= AlarmV){        
                    	   	// aktiviramo animacijo
                    	   	tHitrost.setTextColor(Color.parseColor("#e91414"));
                    	   	tHitrostDec.setTextColor(Color.parseColor("#e91414"));
                    	   	
                    	   	if(alarm_aktiviran != true){
                    	   	tHitrost.startAnimation(animationAlarm);
                       	   	tHitrostDec.startAnimation(animationAlarm);
                    	   	playAlarm();
                    	   	}
                           
                    	   	alarm_aktiviran = true;
                        }
        			}
                    
                    // zapudimo alarm ko je hitroost pod nastavljenim alarmom
        		   if(hitrostFloat/10 >= AlarmV && AlarmON == true){
        			    
        		   }else{
        			tHitrost.setTextColor(Color.parseColor("#148fc5"));
        			tHitrostDec.setTextColor(Color.parseColor("#148fc5"));
         		   if(alarm_aktiviran == true){
         			tHitrost.clearAnimation();
           		   	tHitrostDec.clearAnimation();
           		   	if(alarm_sound != null){
                       alarm_sound.pause();
           		   	}
         	   	    }
         	  	    alarm_aktiviran = false;
        		   }
        			
        			// The 11-bit raw temperature has an offset of 400 and a scale of 0.1 °C; for
        			// example, raw 650 gives 25.0 °C, shown as 77.0 in Fahrenheit mode.
        			float dirFloat = Integer.parseInt(binPrevod.substring(21, 32), 2) + temp_popravek;
        			dirFloat = dirFloat -400;
        			dirFloat = dirFloat/10;
        			
        			// Values outside -40 to 80 leave temperature at 9999, so the window sums skip
        			// them.
        			if(dirFloat >= -40 && dirFloat <= 80){
        				
        				if(T_unit == 0){//C
        					String testFl = "" + String.format("%.1f",dirFloat).replace(',', '.') + "";
        					float testFlowFLoat = Float.parseFloat(testFl);
        	                // This family adds to vsota_temperatur, not the combined-frame sum,
        	                // again in Celsius.
        	                vsota_temperatur += testFlowFLoat;
        	                temp_C = testFlowFLoat;
        	                temp_String_C = testFl;
        					PrikaziTemp(testFl);
        	                t_unit.setText("°C");
        				}
        				else if(T_unit == 1){//F
        					String testFl = "" + String.format("%.1f",(dirFloat*1.8) + 32).replace(',', '.') + "";
        					
        					float testFlowFLoat = Float.parseFloat("" + String.format("%.1f",dirFloat).replace(',', '.') + "");
        	                
        					vsota_temperatur += testFlowFLoat;
        	                temp_F = Float.parseFloat(testFl);
        	                temp_String_F = testFl;
        					PrikaziTemp(testFl);
        	                t_unit.setText("°F");
        				}
        	
        				temperature = dirFloat;
        			}
                }
            }
        }
        else if(podatki.lastIndexOf("CC801A35876C4B4F835FEF5C557ADA6D") > -1){
        	
        	// senzor smeri vetra
        	vrsta_senzorja = false;
            binPrevod = podatki.substring(46 + 4, 54 + 4);
            binPrevod = hex2bin(binPrevod);
            
            //ce je potrebno zapolnimo se zacetne bite
            for (int i = binPrevod.length(); i < 32; i++) { 
    			binPrevod = "0" + binPrevod;
    		}
            
            // Direction-sensor frame: bits 11 to 20 give the direction in degrees plus
            // smer_popravek. Because the upper test is greater than 360, a value of exactly 360 is
            // kept as is.
            float dirFloat = Integer.parseInt(binPrevod.substring(11, 21), 2) + smer_popravek;
            if(dirFloat > 360)
            	dirFloat = dirFloat -360;
            if(dirFloat < 0)
            	dirFloat = dirFloat +360;
            // This update happens before the address check, so the shared direction follows any
            // direction frame, matching or not.
            globVars.setCurrSmer(Math.round(dirFloat));
            
            // Only frames from the configured WD_add address change the battery flag, counters and
            // needle.
            WDadresa = Integer.parseInt(binPrevod.substring(1, 10),2);
            
            //preverimo ce je iz novega vira, ce je pravi ga prikazimo
            if(WDadresa == WD_add){
            	
            	// preveri ce je senzor smeri sporocil crko procnt baterije
            	if (Integer.parseInt(binPrevod.substring(10, 11),2) == 1)
            		WD_lowbatt = true;
            	else
            		WD_lowbatt = false;
            	
            	// Only dirNiDosega is cleared here; speedNiDosega keeps its value.
            	smer_prisotna = true;
            	stevec_smer++;
            	dirNiDosega = false;
            	
            	direction = Math.round(dirFloat);
            	
            	// The direction frame blinks the signal icon only while no matching speed frame
            	// has arrived or no speed address is set (WS_add 0), so the two sensors do not
            	// both drive it.
            	ImageView signalWS = (ImageView) findViewById(R.id.signal1);
            	TextView textView8Smer = (TextView) findViewById(R.id.textView8);
            	ImageView smer = (ImageView) findViewById(R.id.imageView4);
            	
            	//signal prikazemo le, ce ga ne prikazuje ze senzor hitrosti
            	if(speedNiDosega || WS_add == 0){
            		new Handler().postDelayed(new Runnable() {
            			ImageView signalWS = (ImageView) findViewById(R.id.signal1);
            			@Override
            			public void run() {
            				signalWS.setImageResource(R.drawable.signal0);
            			}
            		}, 250);
            		
            		signalWS.setImageResource(R.drawable.signal1);
            	}
            	
            	// Same shortest-path needle rotation as in the combined frames, sharing smer_od
            	// with them.
            	int smerInt = Math.round(dirFloat);
            	smer_do = smerInt;
            	if(smer_do >= 0 || smer_do <= 359){
            		
            		textView8Smer.setText("" + String.valueOf(smerInt) + "°");
            		
            		if(smer_od < 180 && smer_do > 180 && smer_od-smer_do < -180){
            			smer_do = smer_do -360;
            		}else if(smer_od > 180 && smer_do < 180 && smer_od-smer_do > 180){
            			smer_od = smer_od -360;
            		}
            		
            		RotateAnimation rotateAnim = new RotateAnimation(smer_od, smer_do, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            		rotateAnim.setDuration(900);
            		rotateAnim.setFillAfter(true);
            		smer.startAnimation(rotateAnim);
            		
            		if(smer_od < 180 && smer_do > 180 && smer_od-smer_do < -180){
            			smer_od = smer_do + 360;
            		}else if(smer_od > 180 && smer_do < 180 && smer_od-smer_do > 180){
            			smer_od = smer_do;
            		}else{
            			smer_od = smer_do;
            		}
            	}
            }
        }

        // Runs after every frame, including non-matching ones, so each flag keeps its last
        // matching value until that sensor reports again.
        if(WS_lowbatt == false && WD_lowbatt == false)
        	plocev_lowbat.setImageResource(R.drawable.lowbat0);
        else if(WS_lowbatt == true || WD_lowbatt == true)
        	plocev_lowbat.setImageResource(R.drawable.lowbat1);
        
        // Runs for any speed that passed the address check, including speeds outside 0 to 70; only
        // the 9999 sentinel is skipped.
        if(gustSpeed != 9999){
        vsotaSpeed2sAvg += gustSpeed;
        vsotaSpeed10sAvg += gustSpeed;
        
        stevecSpeed2s++;
        stevecSpeed10s++;
        
        if(gustSpeed > speed2sPeak)
        	speed2sPeak = gustSpeed;
        
        if(gustSpeed > speed10sPeak)
        	speed10sPeak = gustSpeed;
        }
        
        // The sample is stored at the current position while that position is below 10 or 100.
        // Once a counter reaches the array length, it is set back to 0 and this sample is not
        // stored for that buffer.
        if(direction != 9999){
        //direction
        if(stevecDirBuffer2s < 10)
          dirBuffer2s[stevecDirBuffer2s] = direction;
        else
          stevecDirBuffer2s = 0;
        
        if(stevecDirBuffer10s < 100)
          dirBuffer10s[stevecDirBuffer10s] = direction;
        else
          stevecDirBuffer10s = 0;

  	    // Both positions advance after every direction sample, so a counter reset to 0 above
  	    // becomes 1 here.
  	    stevecDirBuffer2s++;
  	    stevecDirBuffer10s++;
        }

        //temperatura
        if(temperature != 9999){
        // The temperature here is always Celsius; for example, 22.0 adds 22.0 to both sums and may
        // move the 24 h maximum or minimum.
        vsotaTemp2s += temperature;
        stevecTemp2s++;
        
        vsotaTemp5minAvg += temperature;
        stevecTemp5min++;
        
        if(temperature > temp24hMax)
        	temp24hMax = temperature;
        
        if(temperature < temp24hMin)
        	temp24hMin = temperature;
        }
    }
}
