/*
 * Holds one sentence either as a flat list of tagged words or as a tree of child sentences, and
 * each method switches on which form is present: a non-null wordItems marks a leaf, otherwise
 * childSentences is walked recursively. splitByChunks turns a leaf into a parent by cutting its
 * words at chunk-tag boundaries. After that, getWordItemsList, getSentenceText and
 * calculateEstimatedDuaration reach the words through the children. The duration estimate also
 * writes each word's duration as a side effect.
 */
package com.calbetia.kinetictypovid.model;

import java.util.ArrayList;
import java.util.List;

public class TextSentenceItem
{
    public List<WordItem> wordItems;
    public TextSentenceType type;
    public List<TextSentenceItem> childSentences;
    public double sentenceEstimatedDuration;
    public TextSentenceItem()
    {
        type = TextSentenceType.NLP;
        wordItems = new ArrayList<>();
    }
    /**
     * Sets only the type, so wordItems and childSentences both stay null.
     */
    public TextSentenceItem(boolean audio)
    {
        type = TextSentenceType.AUDIO;
    }
    /**
     * Builds a parent whose words come only from the given children; wordItems stays null, so the
     * getters recurse into them.
     */
    public TextSentenceItem(List<TextSentenceItem> childrens)
    {
        type = TextSentenceType.AUDIO;
        childSentences = childrens;
    }
    public TextSentenceItem(List<WordItem> wItems, String text)
    {
        type = TextSentenceType.NLP;
        wordItems = wItems;
    }
    public void addWordItem(WordItem wi)
    {
        wordItems.add(wi);
    }

    /**
     * Items without words of their own sum their children recursively; others give each word text.length() * Msec,
     * e.g. "hello" at 40 gives 200.
     */
    public double calculateEstimatedDuaration(double Msec)
    {
        sentenceEstimatedDuration = 0;
        if (wordItems == null) {
            for (TextSentenceItem tsi: childSentences) {
                sentenceEstimatedDuration += tsi.calculateEstimatedDuaration(Msec);
            }
        } else {
            for (WordItem wi : wordItems) {
                wi.duration = wi.text.length() * Msec;
                sentenceEstimatedDuration += wi.duration;
            }
        }
        return sentenceEstimatedDuration;
    }
    public String getSentenceText()
    {
        String result = "";
        // Flattens children first and joins words with single spaces, so a split sentence yields
        // the same text it had before splitting.
        for (WordItem wi : getWordItemsList()) {
            if (result == "")
                result = wi.text;
            else
                result = result + " " + wi.text;
        }
        return result;
    }
    public int getWordItemSize()
    {
        return wordItems!= null? wordItems.size():0;
    }
    public List<WordItem> getWordItemsList()
    {
        if (wordItems!= null)
            return wordItems;
        else
        {
            List<WordItem> wordItemList = new ArrayList<>();
            for (TextSentenceItem tsi: childSentences)
            {
                wordItemList.addAll(tsi.getWordItemsList());
            }
            return  wordItemList;
        }
    }
    /**
     * Cuts the words into children in one left-to-right pass. A cut needs more than minWords words
     * since the last cut, so each child made inside the loop has at least three words.
     */
    public List<TextSentenceItem> splitByChunks()
    {
        int minWords = 2;
        childSentences = new ArrayList<>();
        int i;
        int lastIndex = 0;
        String prevTag = "";
        for (i = 0; i < wordItems.size(); i++)
        {
            if (!wordItems.get(i).chunkTag.startsWith("B") && !wordItems.get(i).chunkTag.startsWith("I") && ((i-lastIndex) > minWords))
            {
                TextSentenceItem sentenceItem = new TextSentenceItem();
                // subList returns a view backed by the original list, so children share that list
                // instead of holding copies.
                sentenceItem.wordItems = wordItems.subList(lastIndex, i+1);
                childSentences.add(sentenceItem);
                lastIndex = i+1;
            }
            else if (wordItems.get(i).chunkTag.startsWith("B") && prevTag.equals("I") && ((i-lastIndex) > minWords))
            {
                TextSentenceItem sentenceItem = new TextSentenceItem();
                sentenceItem.wordItems = wordItems.subList(lastIndex, i);
                childSentences.add(sentenceItem);
                lastIndex = i;
            }
            prevTag = wordItems.get(i).chunkTag.substring(0, 1);
        }
        // Any words left after the last cut, even a single one, form the final child.
        if (wordItems.size() > lastIndex) {
            TextSentenceItem sentenceItem = new TextSentenceItem();
            sentenceItem.wordItems = wordItems.subList(lastIndex, wordItems.size());
            childSentences.add(sentenceItem);
        }
        // After splitting, words live only in childSentences, so getWordItemsList must walk the
        // children.
        wordItems = null;
        return childSentences;
    }
    /**
     * Deep-copies every word through WordItem's copy constructor into a flat leaf, even when the
     * source was split, so childSentences is not carried over.
     */
    public TextSentenceItem(TextSentenceItem tsi)
    {
        type = tsi.type;
        wordItems = new ArrayList<>();
        for ( WordItem wi: tsi.getWordItemsList()) {
            wordItems.add(new WordItem(wi));
        }
    }

    public enum TextSentenceType{
        NLP,
        AUDIO
    }
}
