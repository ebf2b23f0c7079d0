package com.calbetia.autocapCommon.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A sentence holds either its own word items (NLP) or a list of child sentences (AUDIO). Methods
 * choose which list to read by type or by whether wordItems is null.
 */
public class TextSentenceItem {

	public enum TextSentenceType {NLP, AUDIO};
	
	public List<WordItem> wordItems;
	public List<TextSentenceItem> childSentences;
	public double sentenceEstimatedDuration;
	public TextSentenceType type = TextSentenceType.NLP;
	
	
	public TextSentenceItem() {
		this.wordItems = new ArrayList<>();
	}
	
	/**
	 * The type string is not read, so the result is always NLP. The given list is stored as is,
	 * not copied.
	 */
	public TextSentenceItem(List<WordItem> items, String type) {
		this.type = TextSentenceType.NLP;
		this.wordItems = items;
	}
	
	/**
	 * Neither list is set here, so callers must assign childSentences or wordItems before any
	 * method reads them.
	 */
	public TextSentenceItem(boolean isParent) {
		this.type = TextSentenceType.AUDIO;
	}
	
	public TextSentenceItem(List<TextSentenceItem> children) {
		this.type = TextSentenceType.AUDIO;
		this.childSentences = children;
	}
	
	/**
	 * Each word is cloned, so edits to the copy leave the source alone. Children of a parent are
	 * flattened into this copy's own word list.
	 */
	public TextSentenceItem(TextSentenceItem item) {
		this.type = item.type;
		wordItems = new ArrayList<>();
		for(WordItem w : item.getWordItemsList()) {
			wordItems.add(new WordItem(w));
		}
		
	}
	
	public int getWordItemSize() {
		if(this.wordItems != null) {
			return this.wordItems.size();
		}
		return 0;
	}
	
	
	/**
	 * we split the sentence to child sentences based on the chunks found by the NLP algorithm.
	 * Which usualy means few words can be combined together to
	 * create a subject.
	 * The word items are moved to the child sentences and cleared from this sentence.
	 */
	public List<TextSentenceItem> splitByChunks(){
		
		childSentences = new ArrayList<TextSentenceItem>();
		String prev = new String("");
		int begin=0;
		for(int i=0;i<wordItems.size();i++){
			if(!wordItems.get(i).chunkTag.startsWith("B") && !wordItems.get(i).chunkTag.startsWith("I") ){//word is outside of any chunk
					//close the current child sentence including this word
					if(i-begin > 2){//avoid very short child sentences
						TextSentenceItem item = new TextSentenceItem();
						item.wordItems = wordItems.subList(begin, i+1);
						childSentences.add(item);
						begin = i+1;
					}
			}else if(wordItems.get(i).chunkTag.startsWith("B") && prev.equals("I")){
				//a new chunk starts right after the previous one, split before this word
				if(i-begin > 2){//avoid very short child sentences
					TextSentenceItem item = new TextSentenceItem();
					// subList returns views backed by the parent list. Those views remain valid
					// only while that list is not structurally changed.
					item.wordItems = wordItems.subList(begin, i);
					childSentences.add(item);
					begin = i;
				}
			}
			// Only the first letter is kept, so tags such as B-NP and I-NP compare as B and I.
			prev = wordItems.get(i).chunkTag.substring(0, 1);
		}
		//add anything left after the last chunk
		if(wordItems.size() > begin){
			TextSentenceItem item = new TextSentenceItem();
			item.wordItems = wordItems.subList(begin, wordItems.size());
			childSentences.add(item);
		}
		
		
		// From here on, getWordItemsList gathers words from the children.
		wordItems = null;		
		return childSentences;
	}
	
	
	
	/**
	 * estimates the duration of each word as its length times the given duration per char,
	 * and returns the sum for the whole sentence
	 */
	public double calculateEstimatedDuaration(double charDuration) {
		
		sentenceEstimatedDuration = 0;
		
		if(wordItems == null) {
			for(TextSentenceItem s : childSentences) {
				sentenceEstimatedDuration +=  s.calculateEstimatedDuaration(charDuration);
			}
		}else {
			for(WordItem ws : wordItems) {
				// With a charDuration of 0.05, the word hello gets 5 * 0.05 = 0.25.
				ws.duration = charDuration * ws.text.length();
				sentenceEstimatedDuration += ws.duration;
			}
		}

		return sentenceEstimatedDuration;
	}
	

	public String getSentenceText() {
		String text = "";
		for(WordItem ws : getWordItemsList()) {
			// Reference comparison with the starting literal marks the first word, which gets no
			// leading space.
			if(text == "") {
				text = ws.text;
			}else {
				text +=(" " + ws.text);
			}
		}
		
		return text;
	}
	
	/**
	 * An own list is returned directly, so changes to it affect this sentence. Otherwise a new
	 * list is built by walking the children recursively.
	 */
	public List<WordItem> getWordItemsList(){
		if(wordItems != null) {
			return wordItems;
		}else {
			List<WordItem> result = new ArrayList<WordItem>();
			for(TextSentenceItem child : childSentences) {
				result.addAll(child.getWordItemsList());
			}
			return result;
		}
		
	}
	
	public void addWordItem(WordItem w) {
		wordItems.add(w);
	}
}
