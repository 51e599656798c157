/*
 * Decides whether a string uses only an allowed set of characters: Greek letters plus space,
 * period and comma, which setLanguage loads once when the object is built.
 */
package com.drarilio.clickandeat.android.user.control;

import java.util.ArrayList;

public class CheckLanguage {
	ArrayList<Character> greek;
	
	public CheckLanguage(){
		super();
		greek = new ArrayList<Character>();
		setLanguage();
	}
	
	/**
	 * True only if every character is in the set, so an empty string passes and a single digit
	 * fails the whole string, e.g. "Αθήνα 5" gives false.
	 */
	public boolean check(String s){
		boolean confirm = true;
		for(int i=0; i< s.length(); i++){
			char c = s.charAt(i);
				if(!greek.contains(c)) confirm = false;
		}
		return confirm;
		
	}

	/**
	 * Accented vowels are listed only in lower case, so upper-case accented letters are rejected.
	 */
	private void setLanguage() {
		greek.add('Α');
		greek.add('Β');
		greek.add('Γ');
		greek.add('Δ');
		greek.add('Ε');
		greek.add('Ζ');
		greek.add('Η');
		greek.add('Θ');
		greek.add('Ι');
		greek.add('Κ');
		greek.add('Λ');
		greek.add('Μ');
		greek.add('Ν');
		greek.add('Ξ');
		greek.add('Ο');
		greek.add('Π');
		greek.add('Ρ');
		greek.add('Σ');
		greek.add('Τ');
		greek.add('Υ');
		greek.add('Φ');
		greek.add('Χ');
		greek.add('Ψ');
		greek.add('Ω');
		greek.add('α');
		greek.add('β');
		greek.add('γ');
		greek.add('δ');
		greek.add('ε');
		greek.add('ζ');
		greek.add('η');
		greek.add('θ');
		greek.add('ι');
		greek.add('κ');
		greek.add('λ');
		greek.add('μ');
		greek.add('ν');
		greek.add('ξ');
		greek.add('ο');
		greek.add('π');
		greek.add('ρ');
		greek.add('σ');
		greek.add('τ');
		greek.add('υ');
		greek.add('φ');
		greek.add('χ');
		greek.add('ψ');
		greek.add('ω');
		greek.add('ς');
		greek.add('ά');
		greek.add('έ');
		greek.add('ή');
		greek.add('ί');
		greek.add('ό');
		greek.add('ύ');
		greek.add('ώ');
		greek.add(' ');
		greek.add('.');
		greek.add(',');
	}
	
	
}
