/*
 * Estimates, by random simulation, how likely each enchant level is for a given tool, material and
 * table level, with localized names loaded once from string resources. calc runs precision trials.
 * Each trial derives a randomized modified level from the level and the material's enchantability,
 * fills a weighted list with every enchant level whose range covers it, then draws enchants from
 * that list, dropping conflicting ones, until a random test fails. In normal mode calc turns the
 * tallies into percentages sorted high to low for getNames and getProb, plus chances of extra
 * enchants for getPerc1 to getPerc3. revCalc instead sets isRecordingEnchants and calls calc for
 * levels 1 to 30, so each call appends one percentage for a single wanted enchant to
 * recordedEnchant, which revCalc then formats into the rows of getRev. All results live in fields
 * that each call clears or overwrites.
 */
package com.evdaren.enchanty;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Calculation {
    Context context;
    Resources res;
    /**
     * toolEnchantLineNumber counts draws within one trial; enchantability is set from tool and
     * material at the start of calc; precision is the number of trials per calc call and the
     * divisor for every percentage.
     */
    int toolEnchantLineNumber, enchantability, mayorPoss, precision;
    /**
     * modifiedLevel is recomputed for each trial and halved after each draw; randEnchant holds the
     * drawn list index; perc1 to perc3 hold whole-number percentages set by calc for non-book
     * tools.
     */
    double randEnchant, modifiedLevel, perc1, perc2, perc3;
	/**
	 * Localized names read once in the constructor. The tool and material arguments of calc and
	 * revCalc are compared to the first two groups with equals, and the enchant-level strings are
	 * the exact values that fill possibleEnchants and become the keys of enchantsReceived and the
	 * entries of getNames.
	 */
	String enchantWanted, currPossEnch, currentEnchantLine, bow, sword, 
		book, axe, pickaxe, shovel, helmet, chestplate, leggings, boots, 
		fishingrod, wood, stone, leather, iron, chain, gold, diamond, 
		protection, sharpness, smite, baneofarthropods, silktouch, 
		fortune, power5, power4, power3, power2, power1, punch2, punch1, 
		flame1, infinity1, efficiency5, efficiency4, efficiency3, 
		efficiency2, efficiency1, silktouch1, unbreaking3, unbreaking2, 
		unbreaking1, fortune3, fortune2, fortune1, sharpness5, sharpness4, 
		sharpness3, sharpness2, sharpness1, looting3, looting2, looting1, 
		smite5, smite4, smite3, smite2, smite1, fireaspect2, fireaspect1, 
		knockback2, knockback1, baneofarthropods5, baneofarthropods4, 
		baneofarthropods3, baneofarthropods2, baneofarthropods1, protection4, 
		protection3, protection2, protection1, fireprotection4, 
		fireprotection3, fireprotection2, fireprotection1, blastprotection4, 
		blastprotection3, blastprotection2, blastprotection1, 
		projectileprotection4, projectileprotection3, projectileprotection2, 
		projectileprotection1, featherfalling4, featherfalling3, 
		featherfalling2, featherfalling1, respiration3, respiration2, 
		respiration1, aquaaffinity1, thorns3, thorns2, thorns1, 
		luckofthesea3, luckofthesea2, luckofthesea1, lure3, lure2, lure1, 
		depthstrider3, depthstrider2, depthstrider1; 
	/**
	 * possibleEnchants is rebuilt for each trial, with one entry per unit of weight; enchNameArray
	 * and enchProbArray are parallel lists where index i of each describes the same enchant level;
	 * revPercents holds the text rows built by revCalc.
	 */
	ArrayList<String> possibleEnchants, enchNameArray, revPercents;
	/**
	 * Maps an enchant-level string to the number of trials in the current calc call that drew it;
	 * a fresh map is made at the start of each call.
	 */
	Map<String,Integer> enchantsReceived;
	ArrayList<Float> enchProbArray;
	/**
	 * Filled only while isRecordingEnchants is true, one value per calc call: the percentage for
	 * enchantWanted at that level, or -1 when no trial drew it.
	 */
	ArrayList<Double> recordedEnchant;
	boolean isRecordingEnchants; //if the calculation is coming from revCalc()

	public Calculation(Context context_){
		context = context_;
		isRecordingEnchants = false;
		// Each trial that draws an enchant adds 100/5000 = 0.02 percentage points to its result,
		// so this is the finest step a percentage can show.
		precision = 5000; //5000 should get pretty accurate results
		enchantsReceived = new HashMap<String,Integer>();
		possibleEnchants = new ArrayList<String>();
		enchNameArray = new ArrayList<String>();
		enchProbArray = new ArrayList<Float>();
		recordedEnchant = new ArrayList<Double>();
		revPercents = new ArrayList<String>();
		mayorPoss = 0;

		// Names are read in the current resource locale, so callers must pass tool and material
		// strings from the same resources for the equals checks in calc to match.
		res = context.getResources();
		bow = res.getString(R.string.bow);
		sword = res.getString(R.string.sword);
		book = res.getString(R.string.book);
		axe = res.getString(R.string.axe);
		pickaxe = res.getString(R.string.pickaxe);
		shovel = res.getString(R.string.shovel);
		helmet = res.getString(R.string.helmet);
		chestplate = res.getString(R.string.chestplate);
		leggings = res.getString(R.string.leggings);
		boots = res.getString(R.string.boots);
		fishingrod = res.getString(R.string.fishingrod);
		wood = res.getString(R.string.wood);
		stone = res.getString(R.string.stone);
		leather = res.getString(R.string.leather);
		iron = res.getString(R.string.iron);
		chain = res.getString(R.string.chain);
		gold = res.getString(R.string.gold);
		diamond = res.getString(R.string.diamond);      
	
		protection = res.getString(R.string.protection);
		sharpness = res.getString(R.string.sharpness);
		smite = res.getString(R.string.smite);
		baneofarthropods = res.getString(R.string.baneofarthropods);
		silktouch = res.getString(R.string.silktouch);
		fortune = res.getString(R.string.fortune);
		
		power5 = res.getString(R.string.power5);
		power4 = res.getString(R.string.power4);
		power3 = res.getString(R.string.power3);
		power2 = res.getString(R.string.power2);
		power1 = res.getString(R.string.power1);
		
		punch2 = res.getString(R.string.punch2);
		punch1 = res.getString(R.string.punch1);
		flame1 = res.getString(R.string.flame1);
		infinity1 = res.getString(R.string.infinity1);
		
		efficiency5 = res.getString(R.string.efficiency5);
		efficiency4 = res.getString(R.string.efficiency4);
		efficiency3 = res.getString(R.string.efficiency3);
		efficiency2 = res.getString(R.string.efficiency2);
		efficiency1 = res.getString(R.string.efficiency1);
		
		silktouch1 = res.getString(R.string.silktouch1);
		
		unbreaking3 = res.getString(R.string.unbreaking3);
		unbreaking2 = res.getString(R.string.unbreaking2);
		unbreaking1 = res.getString(R.string.unbreaking1);
		
		fortune3 = res.getString(R.string.fortune3);
		fortune2 = res.getString(R.string.fortune2);
		fortune1 = res.getString(R.string.fortune1);
		
		sharpness5 = res.getString(R.string.sharpness5);
		sharpness4 = res.getString(R.string.sharpness4);
		sharpness3 = res.getString(R.string.sharpness3);
		sharpness2 = res.getString(R.string.sharpness2);
		sharpness1 = res.getString(R.string.sharpness1);
		
		looting3 = res.getString(R.string.looting3);
		looting2 = res.getString(R.string.looting2);
		looting1 = res.getString(R.string.looting1);
		
		smite5 = res.getString(R.string.smite5);
		smite4 = res.getString(R.string.smite4);
		smite3 = res.getString(R.string.smite3);
		smite2 = res.getString(R.string.smite2);
		smite1 = res.getString(R.string.smite1);
		
		fireaspect2 = res.getString(R.string.fireaspect2);
		fireaspect1 = res.getString(R.string.fireaspect1);
		
		knockback2 = res.getString(R.string.knockback2);
		knockback1 = res.getString(R.string.knockback1);
		
		baneofarthropods5 = res.getString(R.string.baneofarthropods5);
		baneofarthropods4 = res.getString(R.string.baneofarthropods4);
		baneofarthropods3 = res.getString(R.string.baneofarthropods3);
		baneofarthropods2 = res.getString(R.string.baneofarthropods2);
		baneofarthropods1 = res.getString(R.string.baneofarthropods1);
		
		protection4 = res.getString(R.string.protection4);
		protection3 = res.getString(R.string.protection3);
		protection2 = res.getString(R.string.protection2);
		protection1 = res.getString(R.string.protection1);
		
		fireprotection4 = res.getString(R.string.fireprotection4);
		fireprotection3 = res.getString(R.string.fireprotection3);
		fireprotection2 = res.getString(R.string.fireprotection2);
		fireprotection1 = res.getString(R.string.fireprotection1);
		
		blastprotection4 = res.getString(R.string.blastprotection4);
		blastprotection3 = res.getString(R.string.blastprotection3);
		blastprotection2 = res.getString(R.string.blastprotection2);
		blastprotection1 = res.getString(R.string.blastprotection1);
		
		projectileprotection4 = res.getString(R.string.projectileprotection4);
		projectileprotection3 = res.getString(R.string.projectileprotection3);
		projectileprotection2 = res.getString(R.string.projectileprotection2);
		projectileprotection1 = res.getString(R.string.projectileprotection1);
		
		featherfalling4 = res.getString(R.string.featherfalling4);
		featherfalling3 = res.getString(R.string.featherfalling3);
		featherfalling2 = res.getString(R.string.featherfalling2);
		featherfalling1 = res.getString(R.string.featherfalling1);
		
		respiration3 = res.getString(R.string.respiration3);
		respiration2 = res.getString(R.string.respiration2);
		respiration1 = res.getString(R.string.respiration1);
		
		aquaaffinity1 = res.getString(R.string.aquaaffinity1);
	        
		thorns3 = res.getString(R.string.thorns3);
		thorns2 = res.getString(R.string.thorns2);
		thorns1 = res.getString(R.string.thorns1);
		
		luckofthesea3 = res.getString(R.string.luckofthesea3);
		luckofthesea2 = res.getString(R.string.luckofthesea2);
		luckofthesea1 = res.getString(R.string.luckofthesea1);
		
		lure3 = res.getString(R.string.lure3);
		lure2 = res.getString(R.string.lure2);
		lure1 = res.getString(R.string.lure1);
		
		depthstrider3 = res.getString(R.string.depthstrider3);
		depthstrider2 = res.getString(R.string.depthstrider2);
		depthstrider1 = res.getString(R.string.depthstrider1);
	}
	
	/**
	 * Returns the live list, not a copy; the next normal calc call clears and refills it, and a
	 * caller holding the reference will see that.
	 */
	public ArrayList<String> getNames(){
		return enchNameArray;
	}
	
	/**
	 * Parallel to getNames: the value at index i is the percentage of trials that drew the name at
	 * index i.
	 */
	public ArrayList<Float> getProb(){
		return enchProbArray;
	}
	
	/**
	 * Rows formatted by the last revCalc call; empty until then, or when the wanted enchant never
	 * appeared.
	 */
	public ArrayList<String> getRev(){
		return revPercents;
	}
	
	/**
	 * perc1 is already floored in calc, so the cast only changes the type; it is 0 until calc runs
	 * for a non-book tool.
	 */
	public int getPerc1(){
		return (int)perc1;
	}
	
	public int getPerc2(){
		return (int)perc2;
	}
	
	public int getPerc3(){
		return (int)perc3;
	}
	
	/**
	 * Appends weight copies of newEnchant, so a uniform index pick over possibleEnchants chooses
	 * each enchant in proportion to its weight: with power3 at 10 in a list of 20 entries, power3
	 * is drawn half the time.
	 */
	private void addWeights(int weight, String newEnchant){
		for(int i = 0; i < weight; i++){
			possibleEnchants.add(newEnchant);	
			mayorPoss++;		
		}
	}
	
	/**
	 * Builds a table of how often one enchant level appears for table levels 1 to 30, using the
	 * recording mode of calc rather than its sorted output; getNames, getProb and the perc values
	 * are not touched by this call.
	 */
	public void revCalc(String mat, String tool, String enchant, String enchantLevel){
		// The enchant and level parts joined by one space must equal one enchant-level string from
		// the constructor exactly, since calc looks the key up with containsKey; otherwise every
		// level records -1 and revPercents ends empty.
		enchantWanted = enchant + " " + enchantLevel;
		// Starts both lists empty, so a second call shows only its own rows.
		recordedEnchant.clear();
		revPercents.clear();
		// Switches calc to appending into recordedEnchant instead of rebuilding the sorted lists;
		// it is reset after the loop so a later direct calc call produces normal output.
		isRecordingEnchants = true;
		// Every level here passes the 1 to 30 check in calc, so recordedEnchant ends with exactly
		// 30 values and index i belongs to level i+1.
		for(int i = 1; i <= 30; i++){
			calc(mat, tool, i);
		}
		// Levels holding -1 get no row, so row positions in revPercents do not line up with
		// levels; each row carries its own level number instead.
		for(int i = 0; i < recordedEnchant.size(); i++){
			if(recordedEnchant.get(i) != -1){ //-1 means the enchant wasn't possible
				if(recordedEnchant.get(i) == 0){
					revPercents.add(i + ": <0.1%");
				}
				else{
					// Truncates to one decimal place: 12.38 becomes 123.8, floors to 123 and
					// divides back to 12.3.
					recordedEnchant.set(i, Math.floor(recordedEnchant.get(i)*10)/10);
					// Uses the localized level label and the 1-based level, since index i holds
					// level i+1.
					revPercents.add(res.getString(R.string.level) + " " + (i+1) + ": " + recordedEnchant.get(i) + "%");
				}
			}
		}
		isRecordingEnchants = false;
	}
	
	/**
	 * Simulates precision trials for one tool, material and level. A level outside 1 to 30 returns
	 * at once, leaving every output list and value as the previous call left it. Otherwise the
	 * tallies end either in the sorted getNames and getProb lists plus the perc values, or, in
	 * recording mode, in one value appended to recordedEnchant.
	 */
	public void calc(String mat, String tool, int level){
		int i;
		// Created before the range check, so even an early return discards the tallies of the
		// previous call.
		enchantsReceived = new HashMap<String,Integer>();
		if(level<1 || level>30) return;
		else{
			//Set enchantability according to material
			if(tool.equals(bow) || tool.equals(book) || tool.equals(fishingrod)){
				enchantability = 1;
			}
			else if(tool.equals(axe) || tool.equals(pickaxe) || tool.equals(shovel) || tool.equals(sword)){
				// If mat matches none of these materials, enchantability keeps the value from the
				// previous call, or 0 on a fresh instance.
				if(mat.equals(wood)) enchantability = 15;
				else if(mat.equals(stone)) enchantability = 5;
				else if(mat.equals(iron)) enchantability = 14;
				else if(mat.equals(diamond)) enchantability = 10;
				else if(mat.equals(gold)) enchantability = 22;
			}
			else if(tool.equals(leggings) || tool.equals(boots) || 
					tool.equals(chestplate) || tool.equals(helmet)){
				if(mat.equals(leather)) enchantability = 15;
				else if(mat.equals(iron)) enchantability = 9;
				else if(mat.equals(chain)) enchantability = 12;
				else if(mat.equals(diamond)) enchantability = 10;
				else if(mat.equals(gold)) enchantability = 25;
			}
		
			//Calculates possible enchants
			for(i = 0; i < precision; i++){
				// Each trial starts from an empty weighted list, so entries removed during the
				// previous trial's draws do not carry over.
				possibleEnchants = new ArrayList<String>();
				//first, random number between 1 and enchantability. modified level is used instead of
				//level to achieve higher effect due to enchant table level, among other things
				modifiedLevel = level + Math.floor(Math.random()*(enchantability/4+1)) + 
						Math.floor(Math.random()*(enchantability/4+1)) + 1;
				// The modified level is the table level plus two random bonuses, each from 0 to
				// enchantability/4 in integer division, plus 1, then scaled by a factor between
				// 0.85 and 1.15 and rounded to the nearest integer. For enchantability 10 at level
				// 30 each bonus is 0 to 2, giving 31 to 35; a value of 33 with factor 1.1 gives
				// floor(36.3 + 0.5) = 36.
				modifiedLevel = Math.floor(modifiedLevel*((Math.random()+Math.random()-1)*0.15+1)+0.5);
				
				//this is the real deal, the fun stuff o:". This applies one weight to each enchant
				//depending on the level requirements and the tool type
				if(tool.equals(bow)){			
					//power
					if(modifiedLevel>=41 && modifiedLevel<=56) { 
						// Each level chain is tested from the highest level down with else-if, so
						// only the highest level whose range covers modifiedLevel gets weights,
						// and above the top range none does: at 45 only power5 is added, at 60 no
						// power level is.
						addWeights(10, power5);
					}
					else if(modifiedLevel>=31 && modifiedLevel<=46) { 
						addWeights(10, power4);
					}
					else if(modifiedLevel>=21 && modifiedLevel<=36) { 
						addWeights(10, power3);
					}
					else if(modifiedLevel>=11 && modifiedLevel<=26) { 
						addWeights(10, power2);
					}
					else if(modifiedLevel>=1 && modifiedLevel<=16) { 
						addWeights(10, power1);
					}
						
					//punch
					if(modifiedLevel>=32 && modifiedLevel<=57) addWeights(2, punch2);
					else if(modifiedLevel>=12 && modifiedLevel<=37) addWeights(2, punch1);
					
					//flame and infinity
					if(modifiedLevel>=20 && modifiedLevel<=50) addWeights(1, infinity1); 
					// Flame and infinity are separate ifs, so both are added together whenever
					// modifiedLevel is 20 to 50.
					if(modifiedLevel>=20 && modifiedLevel<=50) addWeights(2, flame1); 
				
					//unbreaking
					if(modifiedLevel>=21 && modifiedLevel<=71) addWeights(5, unbreaking3);
					else if(modifiedLevel>=13 && modifiedLevel<=63) addWeights(5, unbreaking2);
					else if(modifiedLevel>=5 && modifiedLevel<=55) addWeights(5, unbreaking1);
				}
				//fishing
				else if(tool.equals(fishingrod)){			
					//lure and luck
					if(modifiedLevel>=33 && modifiedLevel<=70) {
						// Lure and luck of the sea share one range per level, so each trial adds
						// the matching level of both with weight 1 each.
						addWeights(1, lure3);
						addWeights(1, luckofthesea3); 
					}
					else if(modifiedLevel>=24 && modifiedLevel<=60){ 
						addWeights(1, lure2);
						addWeights(1, luckofthesea2); 
					}
					else if(modifiedLevel>=15 && modifiedLevel<=50){ 
						addWeights(1, lure1);
						addWeights(1, luckofthesea1); 
					}
		
					//unbreaking
					if(modifiedLevel>=21 && modifiedLevel<=71) addWeights(5, unbreaking3);
					else if(modifiedLevel>=13 && modifiedLevel<=63) addWeights(5, unbreaking2);
					else if(modifiedLevel>=5 && modifiedLevel<=55) addWeights(5, unbreaking1);
				}
				//tools
				else if(tool.equals(axe) || tool.equals(pickaxe) || tool.equals(shovel)){
					//efficiency
					if(modifiedLevel>=41 && modifiedLevel<=91) addWeights(10, efficiency5);
					else if(modifiedLevel>=31 && modifiedLevel<=81) addWeights(10, efficiency4);
					else if(modifiedLevel>=21 && modifiedLevel<=71) addWeights(10, efficiency3);
					else if(modifiedLevel>=11 && modifiedLevel<=61) addWeights(10, efficiency2);
					else if(modifiedLevel>=1 && modifiedLevel<=51) addWeights(10, efficiency1);
					
					//silk touch
					if(modifiedLevel>=15 && modifiedLevel<=65) addWeights(1, silktouch1);
					
					//unbreaking
					if(modifiedLevel>=21 && modifiedLevel<=71) addWeights(5, unbreaking3);
					else if(modifiedLevel>=13 && modifiedLevel<=63) addWeights(5, unbreaking2);
					else if(modifiedLevel>=5 && modifiedLevel<=55) addWeights(5, unbreaking1);
					
					//fortune
					if(modifiedLevel>=33 && modifiedLevel<=83) addWeights(2, fortune3);
					else if(modifiedLevel>=24 && modifiedLevel<=74) addWeights(2, fortune2);
					else if(modifiedLevel>=15 && modifiedLevel<=65) addWeights(2, fortune1);
				}
				//swords
				else if(tool.equals(sword)){
					//sharpness
					if(modifiedLevel>=45 && modifiedLevel<=65) addWeights(10, sharpness5);
					else if(modifiedLevel>=34 && modifiedLevel<=54) addWeights(10, sharpness4);
					else if(modifiedLevel>=23 && modifiedLevel<=43) addWeights(10, sharpness3);
					else if(modifiedLevel>=12 && modifiedLevel<=32) addWeights(10, sharpness2);
					else if(modifiedLevel>=1 && modifiedLevel<=21) addWeights(10, sharpness1);
					
					//smite and bane of ar
					if(modifiedLevel>=37 && modifiedLevel<=57){ 
						// Smite and bane of arthropods are added together at the same level; once
						// one of them or sharpness is drawn and drawing continues, the exclusion
						// step below removes the rest of this group.
						addWeights(5, smite5);
						addWeights(5, baneofarthropods5);
					}
					else if(modifiedLevel>=29 && modifiedLevel<=49){ 
						addWeights(5, smite4);
						addWeights(5, baneofarthropods4);
					}
					else if(modifiedLevel>=21 && modifiedLevel<=41){ 
						addWeights(5, smite3);
						addWeights(5, baneofarthropods3);
					}
					else if(modifiedLevel>=13 && modifiedLevel<=33){ 
						addWeights(5, smite2);
						addWeights(5, baneofarthropods2);
					}
					else if(modifiedLevel>=5 && modifiedLevel<=25){ 
						addWeights(5, smite1);
						addWeights(5, baneofarthropods1);
					}
					
					//knockback
					if(modifiedLevel>=25 && modifiedLevel<=75) addWeights(5, knockback2);
					else if(modifiedLevel>=5 && modifiedLevel<=55) addWeights(5, knockback1);
					
					//fire aspect
					if(modifiedLevel>=30 && modifiedLevel<=80) addWeights(2, fireaspect2);
					else if(modifiedLevel>=10 && modifiedLevel<=60) addWeights(2, fireaspect1);
					
					//looting
					if(modifiedLevel>=33 && modifiedLevel<=83) addWeights(2, looting3);
					else if(modifiedLevel>=24 && modifiedLevel<=74) addWeights(2, looting2);
					else if(modifiedLevel>=15 && modifiedLevel<=65) addWeights(2, looting1);
				
					//unbreaking
					if(modifiedLevel>=21 && modifiedLevel<=71) addWeights(5, unbreaking3);
					else if(modifiedLevel>=13 && modifiedLevel<=63) addWeights(5, unbreaking2);
					else if(modifiedLevel>=5 && modifiedLevel<=55) addWeights(5, unbreaking1);
				}	
				//armour
				else if(tool.equals(leggings) || tool.equals(boots) || 
						tool.equals(chestplate) || tool.equals(helmet)){
					//protection
					if(modifiedLevel>=34 && modifiedLevel<=54) addWeights(10, protection4);
					else if(modifiedLevel>=23 && modifiedLevel<=43) addWeights(10, protection3);
					else if(modifiedLevel>=12 && modifiedLevel<=32) addWeights(10, protection2);
					else if(modifiedLevel>=1 && modifiedLevel<=21) addWeights(10, protection1);
					
					//fire prot
					if(modifiedLevel>=34 && modifiedLevel<=46) addWeights(5, fireprotection4);
					else if(modifiedLevel>=26 && modifiedLevel<=38) addWeights(5, fireprotection3);
					else if(modifiedLevel>=18 && modifiedLevel<=30) addWeights(5, fireprotection2);
					else if(modifiedLevel>=10 && modifiedLevel<=22) addWeights(5, fireprotection1);
					
					//blast prot
					if(modifiedLevel>=29 && modifiedLevel<=41) addWeights(2, blastprotection4);
					else if(modifiedLevel>=21 && modifiedLevel<=33) addWeights(2, blastprotection3);
					else if(modifiedLevel>=13 && modifiedLevel<=25) addWeights(2, blastprotection2);
					else if(modifiedLevel>=5 && modifiedLevel<=17) addWeights(2, blastprotection1);
					
					//projectile prot
					if(modifiedLevel>=21 && modifiedLevel<=36) addWeights(5, projectileprotection4);
					else if(modifiedLevel>=15 && modifiedLevel<=30) addWeights(5, projectileprotection3);
					else if(modifiedLevel>=9 && modifiedLevel<=24) addWeights(5, projectileprotection2);
					else if(modifiedLevel>=3 && modifiedLevel<=18) addWeights(5, projectileprotection1);
					
					//unbreaking
					if(modifiedLevel>=21 && modifiedLevel<=71) addWeights(5, unbreaking3);
					else if(modifiedLevel>=13 && modifiedLevel<=63) addWeights(5, unbreaking2);
					else if(modifiedLevel>=5 && modifiedLevel<=55) addWeights(5, unbreaking1);
					
					//specialized for boots
					if(tool.equals(boots)){
						//feather falling and depth strider
						if(modifiedLevel>=23 && modifiedLevel<=33){
							// Boots add feather falling and depth strider at matching levels
							// together, but in the lowest range only feather falling1 is added.
							addWeights(5, featherfalling4);
							addWeights(5, depthstrider3);
						}
						else if(modifiedLevel>=17 && modifiedLevel<=27){
							addWeights(5, featherfalling3);
							addWeights(5, depthstrider2);
						}
						else if(modifiedLevel>=11 && modifiedLevel<=21){ 
							addWeights(5, featherfalling2);
							addWeights(5, depthstrider1);
						}
						else if(modifiedLevel>=5 && modifiedLevel<=15) addWeights(5, featherfalling1);
					}
				
					//specialized for helmet
					if(tool.equals(helmet)){
						//respiration and aqua affinity
						if(modifiedLevel>=30 && modifiedLevel<=60) addWeights(2, respiration3);
						else if(modifiedLevel>=20 && modifiedLevel<=50) addWeights(2, respiration2);
						else if(modifiedLevel>=10 && modifiedLevel<=40) addWeights(2, respiration1);
						// Aqua affinity is a separate if, so it can be added alongside any
						// respiration level.
						if(modifiedLevel>=1 && modifiedLevel<=41) addWeights(2, aquaaffinity1);
					}
					
					//specialized for chestplate
					if(tool.equals(chestplate)){
						//thorns
						if(modifiedLevel>=50 && modifiedLevel<=100) addWeights(5, thorns3);
						else if(modifiedLevel>=30 && modifiedLevel<=80) addWeights(5, thorns2);
						else if(modifiedLevel>=10 && modifiedLevel<=60) addWeights(5, thorns1);
					}
				}
				//books
				else if(tool.equals(book)){
					//protection
					if(modifiedLevel>=34 && modifiedLevel<=54) addWeights(10, protection4);
					else if(modifiedLevel>=23 && modifiedLevel<=43) addWeights(10, protection3);
					else if(modifiedLevel>=12 && modifiedLevel<=32) addWeights(10, protection2);
					else if(modifiedLevel>=1 && modifiedLevel<=21) addWeights(10, protection1);
					
					//fire prot
					if(modifiedLevel>=34 && modifiedLevel<=46) addWeights(5, fireprotection4);
					else if(modifiedLevel>=26 && modifiedLevel<=38) addWeights(5, fireprotection3);
					else if(modifiedLevel>=18 && modifiedLevel<=30) addWeights(5, fireprotection2);
					else if(modifiedLevel>=10 && modifiedLevel<=22) addWeights(5, fireprotection1);
					
					//blast prot
					if(modifiedLevel>=29 && modifiedLevel<=41) addWeights(2, blastprotection4);
					else if(modifiedLevel>=21 && modifiedLevel<=33) addWeights(2, blastprotection3);
					else if(modifiedLevel>=13 && modifiedLevel<=25) addWeights(2, blastprotection2);
					else if(modifiedLevel>=5 && modifiedLevel<=17) addWeights(2, blastprotection1);
					
					//projectile prot
					if(modifiedLevel>=21 && modifiedLevel<=36) addWeights(5, projectileprotection4);
					else if(modifiedLevel>=15 && modifiedLevel<=30) addWeights(5, projectileprotection3);
					else if(modifiedLevel>=9 && modifiedLevel<=24) addWeights(5, projectileprotection2);
					else if(modifiedLevel>=3 && modifiedLevel<=18) addWeights(5, projectileprotection1);
					
					//feather falling
					if(modifiedLevel>=23 && modifiedLevel<=33) addWeights(5, featherfalling4);
					else if(modifiedLevel>=17 && modifiedLevel<=27) addWeights(5, featherfalling3);
					else if(modifiedLevel>=11 && modifiedLevel<=21) addWeights(5, featherfalling2);
					else if(modifiedLevel>=5 && modifiedLevel<=15) addWeights(5, featherfalling1);
					
					//respiration and aqua affinity
					if(modifiedLevel>=30 && modifiedLevel<=60) addWeights(2, respiration3);
					else if(modifiedLevel>=20 && modifiedLevel<=50) addWeights(2, respiration2);
					else if(modifiedLevel>=10 && modifiedLevel<=40) addWeights(2, respiration1);
					// Books collect weights from the categories of every tool branch, but the
					// continuation test below excludes books, so each book trial draws at most one
					// enchant and the book percentages add up to at most 100.
					if(modifiedLevel>=1 && modifiedLevel<=41) addWeights(2, aquaaffinity1);
					
					//thorns
					if(modifiedLevel>=50 && modifiedLevel<=100) addWeights(5, thorns3);
					else if(modifiedLevel>=30 && modifiedLevel<=80) addWeights(5, thorns2);
					else if(modifiedLevel>=10 && modifiedLevel<=60) addWeights(5, thorns1);

					//sharpness
					if(modifiedLevel>=45 && modifiedLevel<=65) addWeights(10, sharpness5);
					else if(modifiedLevel>=34 && modifiedLevel<=54) addWeights(10, sharpness4);
					else if(modifiedLevel>=23 && modifiedLevel<=43) addWeights(10, sharpness3);
					else if(modifiedLevel>=12 && modifiedLevel<=32) addWeights(10, sharpness2);
					else if(modifiedLevel>=1 && modifiedLevel<=21) addWeights(10, sharpness1);
					
					//smite and bane of ar
					if(modifiedLevel>=37 && modifiedLevel<=57){ 
						addWeights(5, smite5);
						addWeights(5, baneofarthropods5);
					}
					else if(modifiedLevel>=29 && modifiedLevel<=49){ 
						addWeights(5, smite4);
						addWeights(5, baneofarthropods4);
					}
					else if(modifiedLevel>=21 && modifiedLevel<=41){ 
						addWeights(5, smite3);
						addWeights(5, baneofarthropods3);
					}
					else if(modifiedLevel>=13 && modifiedLevel<=33){ 
						addWeights(5, smite2);
						addWeights(5, baneofarthropods2);
					}
					else if(modifiedLevel>=5 && modifiedLevel<=25){ 
						addWeights(5, smite1);
						addWeights(5, baneofarthropods1);
					}
					
					//knockback
					if(modifiedLevel>=25 && modifiedLevel<=75) addWeights(5, knockback2);
					else if(modifiedLevel>=5 && modifiedLevel<=55) addWeights(5, knockback1);
					
					//fire aspect
					if(modifiedLevel>=30 && modifiedLevel<=80) addWeights(2, fireaspect2);
					else if(modifiedLevel>=10 && modifiedLevel<=60) addWeights(2, fireaspect1);
					
					//looting
					if(modifiedLevel>=33 && modifiedLevel<=83) addWeights(2, looting3);
					else if(modifiedLevel>=24 && modifiedLevel<=74) addWeights(2, looting2);
					else if(modifiedLevel>=15 && modifiedLevel<=65) addWeights(2, looting1);

					//efficiency
					if(modifiedLevel>=41 && modifiedLevel<=91) addWeights(10, efficiency5);
					else if(modifiedLevel>=31 && modifiedLevel<=81) addWeights(10, efficiency4);
					else if(modifiedLevel>=21 && modifiedLevel<=71) addWeights(10, efficiency3);
					else if(modifiedLevel>=11 && modifiedLevel<=61) addWeights(10, efficiency2);
					else if(modifiedLevel>=1 && modifiedLevel<=51) addWeights(10, efficiency1);
					
					//silk touch
					if(modifiedLevel>=15 && modifiedLevel<=65) addWeights(1, silktouch1);
					
					//unbreaking
					if(modifiedLevel>=21 && modifiedLevel<=71) addWeights(5, unbreaking3);
					else if(modifiedLevel>=13 && modifiedLevel<=63) addWeights(5, unbreaking2);
					else if(modifiedLevel>=5 && modifiedLevel<=55) addWeights(5, unbreaking1);
					
					//fortune
					if(modifiedLevel>=33 && modifiedLevel<=83) addWeights(2, fortune3);
					else if(modifiedLevel>=24 && modifiedLevel<=74) addWeights(2, fortune2);
					else if(modifiedLevel>=15 && modifiedLevel<=65) addWeights(2, fortune1);
					
					//power
					if(modifiedLevel>=41 && modifiedLevel<=56) { 
						addWeights(10, power5);
					}
					else if(modifiedLevel>=31 && modifiedLevel<=46) { 
						addWeights(10, power4);
					}
					else if(modifiedLevel>=21 && modifiedLevel<=36) { 
						addWeights(10, power3);
					}
					else if(modifiedLevel>=11 && modifiedLevel<=26) { 
						addWeights(10, power2);
					}
					else if(modifiedLevel>=1 && modifiedLevel<=16) { 
						addWeights(10, power1);
					}
						
					//punch
					if(modifiedLevel>=32 && modifiedLevel<=57) addWeights(2, punch2);
					else if(modifiedLevel>=12 && modifiedLevel<=37) addWeights(2, punch1);
					
					//flame and infinity
					if(modifiedLevel>=20 && modifiedLevel<=50) addWeights(1, infinity1); 
					if(modifiedLevel>=20 && modifiedLevel<=50) addWeights(2, flame1); 
					
					//lure and luck
					if(modifiedLevel>=33 && modifiedLevel<=83){
						addWeights(1, lure3);
						addWeights(1, luckofthesea3); 
					}
					else if(modifiedLevel>=24 && modifiedLevel<=74){ 
						addWeights(1, lure2);
						addWeights(1, luckofthesea2); 
					}
					else if(modifiedLevel>=15 && modifiedLevel<=65){ 
						addWeights(1, lure1);
						addWeights(1, luckofthesea1); 
					}
				}
				
				//initialize variables
				toolEnchantLineNumber = 0;
				// Reset for every trial, since the draw counter drives the at-most-four rule
				// below.
				currentEnchantLine = "";
				
				//goes on choosing the enchant, then decreasing its chance by half [truncating it]
				//until it fails the random test, or runs out of available enchants. 
				//This means it can happen that it runs out of enchants, for example, for a bow.
				while(true){
					// Counted before the empty check, so it equals the number of the current draw:
					// 1 on the first pass.
					toolEnchantLineNumber++;
					// An empty list ends the trial with nothing more recorded; a fishing rod at
					// level 1 gets modifiedLevel 2, below every fishing rod range, so such trials
					// record nothing.
					if(possibleEnchants.size() == 0){
						break;
					}
					//choose random number, random array index in base to that
					randEnchant = Math.floor(Math.random()*possibleEnchants.size());
					//choose random enchantment in base to that index
					currentEnchantLine = possibleEnchants.get((int) randEnchant);
					// Counts once per drawn string. Within a trial the same string cannot be
					// counted twice, because continuing always removes entries sharing its first
					// five characters, so each count is a number of trials.
					if(enchantsReceived.containsKey(currentEnchantLine) == false){
			        	enchantsReceived.put(currentEnchantLine, 0);
			        }
					enchantsReceived.put(currentEnchantLine, enchantsReceived.get(currentEnchantLine)+1);
					// Halving comes before the continuation test, so the chance of a further draw
					// is (floor(modifiedLevel/2) + 1)/50: from 36 it falls to 18, giving 19/50 =
					// 38%, then 9 gives 10/50 = 20%. The draw counter must also be below 4, so a
					// trial draws at most four enchants, and books never continue.
					modifiedLevel = Math.floor(modifiedLevel/2.0); //decreases modifier level w/ every try
			
					//////////// removes possibilities of ench in base to mutual exclusivity ////////////// 
					if(Math.random() <= (modifiedLevel + 1)/50 && toolEnchantLineNumber<4 && !tool.equals(book)){
						// After a passed test, the drawn enchant and every entry that conflicts
						// with it are removed from the list, in all levels and weights, before the
						// next draw.
						currPossEnch = "";
							
						//no need to check if array is emptied, the chance falls to 0 before it empties
						for(int j = possibleEnchants.size()-1; j >= 0; j--){
							// Walking from the end lets remove(j) drop entries without shifting
							// the indices still to be visited.
							currPossEnch = possibleEnchants.get(j);
							
							//removes the other levels of the chosen enchant from possibles
							if(currPossEnch.indexOf(currentEnchantLine.substring(0, 5)) == 0) {
								// Entries are matched to the drawn one by its first five
								// characters, so every enchant-level string needs at least five
								// characters or substring throws StringIndexOutOfBoundsException,
								// and distinct enchants whose names share those five characters
								// are removed together.
								possibleEnchants.remove(j);
							}
							else if(currentEnchantLine.indexOf(protection) > -1 && 
									currPossEnch.indexOf(protection) > -1) {
								// Matching is by containment of the protection name, so when the
								// drawn string contains it, every remaining string that contains
								// it is dropped too.
								possibleEnchants.remove(j);
							}
							//there's no point doing the mutual exclusivity for 
							//fire prot. & fire aspect, because they don't show up mutually
							//in the same tool
							else if((currentEnchantLine.indexOf(sharpness) > -1 ||
									currentEnchantLine.indexOf(baneofarthropods) > -1 ||
									currentEnchantLine.indexOf(smite) > -1) && 
									(currPossEnch.indexOf(sharpness) > -1 ||
									currPossEnch.indexOf(baneofarthropods) > -1 ||
									currPossEnch.indexOf(smite) > -1)) {
								// Sharpness, smite and bane of arthropods exclude one another:
								// drawing any of them removes all three from the list.
								possibleEnchants.remove(j);
							}
							else if((currentEnchantLine.indexOf(silktouch) > -1 ||
									currentEnchantLine.indexOf(fortune) > -1) && 
									(currPossEnch.indexOf(silktouch) > -1 ||
									currPossEnch.indexOf(fortune) > -1)) {
								// Silk touch and fortune exclude each other in the same way.
								possibleEnchants.remove(j);
							}
						}
						//passed the random test, so another enchant is chosen
						continue;
					}
					// A failed test, a fourth draw or a book ends the trial.
					break;
				}
			}
			// Normal mode rebuilds the result lists from scratch; recording mode skips this block,
			// so getNames and getProb keep the results of the last normal call.
			if(!isRecordingEnchants){
				enchNameArray.clear();
				enchProbArray.clear();
				// Map iteration order is unspecified, so the order before sorting carries no
				// meaning.
				Iterator<Map.Entry<String, Integer>> iterator = enchantsReceived.entrySet().iterator();
				float num;
				while (iterator.hasNext()) {
					Map.Entry<String, Integer> pairs = iterator.next();
					enchNameArray.add(pairs.getKey());
					num = pairs.getValue();
					// Turns each count into a percentage of all trials: 1250 of 5000 trials gives
					// 25.0. A trial can draw up to four enchants, so the percentages for one tool
					// can add up to more than 100.
					enchProbArray.add((num/precision)*100);
				}
			
				//sorts both arrays depending on percentage
				boolean sorted = false;
				// Bubble sort into descending percentage, swapping names together with values so
				// index i of both lists stays paired; passes repeat until one makes no swap.
				while (sorted == false){
					sorted = true;
					for(i = 0; i < enchProbArray.size() -1; i++){
						// Strict less-than leaves equal percentages unswapped, so ties keep the
						// map's iteration order.
						if( enchProbArray.get(i) < enchProbArray.get(i+1)){
							//store backup values
							String tempS = enchNameArray.get(i+1);
							Float tempF = enchProbArray.get(i+1);
							//place values in proper positions
							enchNameArray.set(i+1, enchNameArray.get(i));
							enchProbArray.set(i+1, enchProbArray.get(i));
							enchNameArray.set(i, tempS);
							enchProbArray.set(i, tempF);
							sorted = false;
						}
					}
				}
				// Books skip this, so after a book calculation perc1 to perc3 still hold the last
				// values computed for another tool.
				if(!tool.equals(book)){
					//chance of each additional enchant, halving the level every time
					double avglevel = Math.floor(level/2.0);
					// Estimates the chance of a second, third and fourth enchant from the plain
					// level rather than any simulated modifiedLevel, halving before each step as
					// the draw loop does: level 30 gives 15 and 16/50 = 32%, then 7 and 8/50 =
					// 16%, then 3 and 4/50 = 8%.
					perc1 = Math.floor(((avglevel + 1)/50.0)*100);
					avglevel = Math.floor(avglevel/2.0);
					perc2 = Math.floor(((avglevel + 1)/50.0)*100);
					avglevel = Math.floor(avglevel/2.0);
					perc3 = Math.floor(((avglevel + 1)/50.0)*100);		
				}
			}
			else {
				// Recording mode appends exactly one value per call: the wanted enchant's share of
				// trials as a percentage, or -1 when no trial drew it, which revCalc treats as not
				// possible at this level.
				if(enchantsReceived.containsKey(enchantWanted)){
					double aux = (enchantsReceived.get(enchantWanted)/(double)precision)*100;
					recordedEnchant.add(aux);
				}
				else recordedEnchant.add((double)-1); //-1 means the enchant wasn't possible
			}
		}	
	}
}
