package rentelin.storage;

import calvivel.Resource;
import calvivel.ResourceManager;
import calvivel.storage.CapacityException;
import calvivel.storage.QueryStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.BreakIterator;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import net.jxta.share.Content;
import net.jxta.share.ContentAdvertisement;
import net.jxta.share.ContentIdImpl;
import net.jxta.share.ContentManagerImpl;

/**
 * This class is responsible for sharing resource concept.
 */
public class CmsStorage implements QueryStorage, ResourceManager {

    /**
     * Main Constructor
     * @param species
     * @param size
     */
    public CmsStorage (String species, long size, String confDir, URL pipeId, String pipeName, String pipeType) {

        // Flag reused by both directory scans below; each scan resets it to false before it
        // starts.
        boolean found = false;
        boolean share = false;
        String[] child;
        this.species = species;
        this.pipeId = pipeId;
        this.pipeName = pipeName;
        this.pipeType = pipeType;

        //check if docs folder exists
        if (calvivelDir == null) { 
            // The root folders are static, so only the first instance builds them from its
            // confDir. Later instances reuse those folders whatever confDir they are given.
            calvivelDir = new File(confDir+File.separator+CMS_DIR_NAME);
            if (calvivelDir.exists() == false) {
                calvivelDir.mkdir();
                resFolder = new File(confDir+File.separator+CMS_DIR_NAME+File.separator+DOC_DIR_NAME);
                resFolder.mkdir();            
            }    
            else { //calvivel dir exists, but there might not be the subdir
                resFolder = new File(confDir+File.separator+CMS_DIR_NAME+File.separator+DOC_DIR_NAME);
                if (resFolder.exists() == false)
                    resFolder.mkdir();
            }
        }

        //does the species dir exist?
        found = false;
        // Names are compared trimmed and lowercased, so an existing folder that differs only in
        // case counts as found, and the File is built from that folder's own name.
        child = resFolder.list();
        if (child != null) {
            for (int i=0; i<child.length; i++) {
                if (child[i].trim().toLowerCase().equals(species.trim().toLowerCase())) {
                    //species already there
                    speciesDir = new File (resFolder, child[i]);
                    found = true;
                    break;
                }
            }
            if (found == false) {
                //create the species directory for resources
                speciesDir = new File (resFolder, species);
                speciesDir.mkdir();
            }
        }
        else { //no species aware resources yet, create the species dir for resources
            speciesDir = new File (resFolder,species);
            speciesDir.mkdir();
        }                                 

        //check if there are some resources for this species or not
        found = false;
        // Same lookup as above, one level down. It finds or creates the resources subfolder under
        // the species folder.
        child = speciesDir.list();
        if (child != null) {
            //check if the species dir contains some resources or not
            for (int i=0; i<child.length; i++) {
                if (child[i].trim().toLowerCase().equals(RES_DIR_NAME.trim().toLowerCase())) {
                    //resources already existing
                    speciesResDir = new File (speciesDir, child[i]);
                    found = true;
                    break;
                }
            }
            if (found == false) { //no resources jet share, make a dir for resources related to this species
                speciesResDir = new File (speciesDir, RES_DIR_NAME);
                speciesResDir.mkdir();
            }
        }
        else { //no resource at all on this subnet, yet (never passed)
            speciesResDir = new File (speciesDir, RES_DIR_NAME);            
            speciesResDir.mkdir();
        }                 

        try {
            // The content manager is rooted at the species folder, not at its resources subfolder.
            // Failing to build it ends the whole JVM.
            contentManager = new ContentManagerImpl(speciesDir, true);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.out.println("--- CmsStorage: could not instantiate the ContentManager, giving up!");
            System.exit(1);
        }
        diskSpace = size; //size in bytes!
        // Free space starts as the configured size minus what the content manager already holds.
        // It can start negative if existing shares exceed the size.
        leftDiskSpace = diskSpace - computeSize();
    }

    /**
     * Sums the advertised lengths of all shared content. Entries advertising -1 are skipped with a
     * warning, so they never count against capacity.
     */
    private long computeSize() {
        long tot = 0;
        Content[] contents = contentManager.getContent();

        for (int i=0; i<contents.length; i++) {
            long dim = contents[i].getContentAdvertisement().getLength();            
            if (dim != -1)
                tot = tot + dim;
            else System.out.println("WARNING --- CmsStorage: resource "+contents[i].getContentAdvertisement().getName()+
                    " states a -1 KB dimension!");
        }
        return tot;
    }

    /**
     * Does nothing: resources are not removed from this storage.
     */
    public void clear(){
    }

    /**
     * Return a resource from this storage depending on the key.
     * @param key The key used to return a resource
     */
    public Resource getResource(Object key) {
        System.out.println("--- CmsStorage: getResource()");
        // The key must be a Query; any other type throws ClassCastException.
        Query query = (Query)key; //cast into a query
        Content[] contents = contentManager.getContent();
        String value = null; //string showing the attribute value to be matched

        // Returns a wrapper for the first matching content only, in the order the content manager
        // lists them.
        for (int i=0; i<contents.length; i++) {
            value = getAttribute(contents[i], query.getElementName());
            if ((value != null) && (satisfyQuery(value, query.getValues()))){
                System.out.println("--- CmsStorage: getResource() FOUND!");
                return new CalvivelResource(contents[i], species, pipeId, pipeName, pipeType);
            }
        }
        System.out.println("--- CmsStorage: getResource() NOT FOUND!");
        return null;
    } 

    /**
     * Returns all resources corresponding to the key passed.
     * @param key The key used to return all resources
     */
    public Resource[] getResources(Object key) {
        System.out.println("--- CmsStorage: getResources()");
        Vector res = new Vector();
        Resource[] result;

        Query query = (Query)key; //cast into a query
        Content[] contents = contentManager.getContent();
        String value = null; //string showing the attribute value to be matched

        for (int i=0; i<contents.length; i++) {
            value = getAttribute(contents[i], query.getElementName());
            if ((value != null) && (satisfyQuery(value, query.getValues()))){
                res.addElement(new CalvivelResource(contents[i], species, pipeId, pipeName, pipeType));
            }
        }
        // No match gives null, not an empty array, so callers must check for null.
        if (res.isEmpty()) {
            System.out.println("--- CmsStorage: getResources() - NOT FOUND! ");
            return null;
        }
        else {
            result = new Resource[res.size()];
            for (int i=0; i<res.size(); i++)
                result[i] = (Resource)res.elementAt(i);
            System.out.println("--- CmsStorage: getResources() - FOUND SOME RESOURCES! ");
            return result;
        }
    }

    /**
     * Returns all the resources contained into this storage
     * @return An array dealing with all the resources contained 
     * into this storage
     */
    public Resource[] getAllResources(){
        Content[] contents = contentManager.getContent();
        // An empty store also gives null rather than an empty array.
        if (contents.length > 0) {
            Resource[] res = new Resource[contents.length];

            for (int i=0; i<contents.length; i++)
                res[i] = new CalvivelResource(contents[i], species, pipeId, pipeName, pipeType);
            return res;
        }
        return null;
    }

    /**
     * Check whether or not this storage a resource 
     * associated to the key passed as argument.
     * @param key The Resource key
     */
    public boolean containsResource(Object key) {
        // Applies the same match rule as getResource, returning true on the first hit.
        Query query = (Query)key; //cast into a query
        Content[] contents = contentManager.getContent();
        String value = null; //string showing the attribute value to be matched

        for (int i=0; i<contents.length; i++) {
            value = getAttribute(contents[i], query.getElementName());
            if ((value != null) && (satisfyQuery(value, query.getValues())))
                return true;
        }
        return false;
    }
    
    /**
     * Get an attribute value from the Content passed in
     * @param content The searched item
     * @param name Atribute name
     */    
    private String getAttribute(Content content, String name) {
        try {
            ContentAdvertisement adv = content.getContentAdvertisement();
            Object obj;
            // Finds the advertisement getter whose name, without "get", equals the requested
            // attribute, ignoring case. For example, "description" selects getDescription. A
            // getter that returns null makes toString throw NullPointerException.
            Class contAdvClass = Class.forName("net.jxta.share.ContentAdvertisement");
            Method[] methods = contAdvClass.getMethods();

            int i = 0;
            for (i=0; i<methods.length; i++) {
                if (methods[i].getName().startsWith("get")){
                    if (name.trim().toLowerCase().equals(methods[i].getName().substring(3).trim().toLowerCase())) {
                        obj = methods[i].invoke(adv,null);
                        return obj.toString();
                    }
                }
            }
            return null;
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }
        return null;        
    }

    /**
     * Check if the attribute sought (stored into cond var) is within 
     * the string passed in (which is the JXTA attribute, as str).
     * The code used is BreakIterator-like
     * @param str JXTA attribute, such as the description
     * @param cond Actually the looked for attribute
     */    
    private boolean satisfyQuery(String str, String cond) {
        // Matches when any whitespace-separated token of cond equals, ignoring case, any word
        // segment of str. Several tokens are therefore ORed. With str "red apple" and cond "blue
        // apple", the result is true.
        BreakIterator iterator = BreakIterator.getWordInstance();
        StringTokenizer condTokenizer = new StringTokenizer(cond);

        while (condTokenizer.hasMoreElements()) {
            String tmpCond = condTokenizer.nextToken();
            int i = 0;
            int j = 0;
            // The text is reset for each condition token, so every token rescans str from the
            // start.
            iterator.setText(str);
            j = iterator.next();
            while (j != BreakIterator.DONE) {
                String tmp = str.substring(i,j);
                if (tmp.trim().toLowerCase().equals(tmpCond.trim().toLowerCase()))
                    return true;
                i = j;
                j = iterator.next();
            }        
        }
        return false;
    }    

    /**
     * Adds a resource to this storage, unless it is already stored.
     * @param key The key to associate the resource with
     * @param resource The resource to add to this storage
     */
    public void addResource(Object key, Resource resource) throws CapacityException, IOException{
        //be sure the resource has not been put before
        if (alreadyStored(resource) == false) {
            // Free space must stay strictly above zero after the add. With 100 bytes left, a
            // 100-byte resource is refused. A zero or negative size also gives CapacityException.
            if ((resource.size() > 0) && (leftDiskSpace - resource.size() > 0)) {
                try {
                    InputStream is = resource.getInputStream();
                    // The buffer is sized from available(), which may be 0, so it takes at least
                    // 1024 bytes: a read into an empty buffer returns 0 and never reaches -1.
                    int available = is.available();
                    byte[] buffer = new byte[Math.max(available, 1024)];
                    String fileName = ((CalvivelResource)resource).getResourceName();
                    File outFile = new File(speciesResDir, fileName);
                    // Canonical paths reject names such as "../x" that would resolve outside the
                    // resources folder.
                    if (!isInResDir(outFile)) {
                        is.close();
                        throw new IOException("resource name outside the resource directory: " + fileName);
                    }
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(outFile);
                        int read;
                        while ((read = is.read(buffer)) != -1)
                            fos.write(buffer, 0, read);                    
                    } finally {
                        is.close();
                        if (fos != null)
                            fos.close();
                    }
                    // The counter only drops after the file is written and shared. An IOException
                    // leaves the counter unchanged and reaches the caller.
                    contentManager.share(outFile, fileName, resource.getAttribute("type"), resource.getAttribute("description"));
                    leftDiskSpace = leftDiskSpace - resource.size();
                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    throw ioe;
                }
            }
            else {
                throw new CapacityException();
            }
        }
    } 

    /**
     * This method is used to forward file a reource through the network
     * @param key The key to associate the resource with
     * @param resource The resource to add to this storage
     * @param buffer The byteArray containing resource information
     */
    public void addResource(Object key, Resource resource, byte[] buffer) throws CapacityException, IOException{
        //be sure the resource has not been put before
        if (alreadyStored(resource) == false) {
            // Same strict capacity rule as the stream variant; the whole buffer is written as
            // given.
            if ((resource.size() > 0) && (leftDiskSpace - resource.size() > 0)) {
                try {
                    String fileName = ((CalvivelResource)resource).getResourceName();
                    File outFile = new File(speciesResDir, fileName);
                    if (!isInResDir(outFile))
                        throw new IOException("resource name outside the resource directory: " + fileName);
                    FileOutputStream fos = new FileOutputStream(outFile);
                    try {
                        fos.write(buffer);                    
                    } finally {
                        fos.close();
                    }
                    contentManager.share(outFile, fileName, resource.getAttribute("type"), resource.getAttribute("description"));
                    // The counter is reduced by resource.size(), not by buffer.length.
                    leftDiskSpace = leftDiskSpace - resource.size();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    throw ioe;
                }
            }
            else {
                throw new CapacityException();
            }
        }
    } 
    
    
    private boolean isInResDir(File file) {
        try {
            // The trailing separator stops a sibling folder such as "resources2" from passing as
            // inside "resources".
            String base = speciesResDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ioe) {
            return false;
        }
    }

    /**
     * Duplicate check relies on ContentAdvertisement.equals against every shared item.
     */
    private boolean alreadyStored(Resource res) {
        Content cont = ((CalvivelResource)res).getContent();
        ContentAdvertisement cAdv = cont.getContentAdvertisement();
        ContentAdvertisement tmpAdv;
        Content[] contents = contentManager.getContent();

        for (int i=0; i<contents.length; i++) {
            tmpAdv = contents[i].getContentAdvertisement();
            if (tmpAdv.equals(cAdv))
                return true;
        }
        return false;
    }   

    /**
     * Duplicate check by exact, case-sensitive description. A stored advertisement with a null
     * description throws NullPointerException.
     */
    private boolean alreadyStored(String description) {
        ContentAdvertisement tmpAdv;
        String desc;
        Content[] contents = contentManager.getContent();

        for (int i=0; i<contents.length; i++) {
            tmpAdv = contents[i].getContentAdvertisement();
            desc = tmpAdv.getDescription();
            if (desc.equals(description))
                return true;
        }
        return false;
    }   
    
    /**
     * Removes all resources matching the query passed.
     * @param query The query used to remove resources
     */
    public void removeResource(Object query){
        //cast into a query object and retrieve the stored resources from the cms
        Query _query = (Query)query;
        Content[] contents = contentManager.getContent();
        long dim;
        String fileName; //the resource file name on disk
        File victimFile;
        String value;

        // Every match is removed, unlike getResource, which stops at the first.
        for (int i=0; i<contents.length; i++) {
            value = getAttribute(contents[i], _query.getElementName());
            if ((value != null) && (satisfyQuery(value, _query.getValues()))) {
                fileName = contents[i].getContentAdvertisement().getName();
                victimFile = new File(speciesResDir, fileName);
                // The file is looked up under the resources folder by its advertised name, and is
                // deleted only if it resolves inside that folder.
                if (victimFile.exists() && isInResDir(victimFile)) {
                    victimFile.delete();
                }
                victimFile = null;
                dim = contents[i].getContentAdvertisement().getLength();
                // Only positive lengths are counted: the removed resource's length is given back.
                if (dim > 0)
                    leftDiskSpace = leftDiskSpace + dim;
                try {
                    contentManager.unshare(contents[i]);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    } 
    
    /**
     * Share a local resource to the outside of this Shell.
     * Something about using JXTA sharing capabilities
     * @param file The file to share
     * @param name The name to share the file under
     * @param type The resource type
     * @param description The resource description
     */
    public void share(File file, String name, String type, String description) throws ResourceAlreadyStoredException, CapacityException, IOException{
        try {
            // Rejects any share whose description already exists, even under a different name.
            if (alreadyStored(description)) {
                throw new ResourceAlreadyStoredException();
            }
            // Same strict rule as addResource; the file stays where it is and is shared in place.
            if ((file.length() > 0) && (leftDiskSpace - file.length() > 0)) {
                contentManager.share(file, name, type, description);        
                leftDiskSpace = leftDiskSpace - file.length();
            }
            else {
                throw new CapacityException();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.out.println("--- CmsStorage: could not share resource "+file.getName());
            throw ioe;
        }
    }

    /**
     * Share a local resource to the outside of this Shell.
     * Something about using JXTA sharing capabilities. The 
     * Resource is passed as a bytearray justa After having saved this resource 
     * on the disk, the sharing process carries on.
     * @param content The resource bytes
     * @param name The name to share the resource under
     * @param type The resource type
     * @param description The resource description
     */
    public void share(byte[] content, String name, String type, String description) throws ResourceAlreadyStoredException, CapacityException, IOException{
        try {
            if (alreadyStored(description)) {
                throw new ResourceAlreadyStoredException();
            }
            // The bytes are saved under the resources folder before sharing.
            if ((content.length > 0) && (leftDiskSpace - content.length > 0)) {
                File outFile = new File(speciesResDir, name);
                if (!isInResDir(outFile))
                    throw new IOException("resource name outside the resource directory: " + name);
                FileOutputStream fos = new FileOutputStream(outFile);
                try {
                    fos.write(content);                    
                } finally {
                    fos.close();
                }
                contentManager.share(outFile, name, type, description);        
                leftDiskSpace = leftDiskSpace - content.length;
            }
            else {
                throw new CapacityException();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.out.println("--- CmsStorage: could not share resource "+name);
            throw ioe;
        }
    }
    
    /**
     * Un-Shares a JXTA Resource from the outside using JXTA sharing capabilities.
     * It removes the corresponding file from storage disk
     * @param resource The resource to un-share
     */
    public void unShare(CalvivelResource resource) {
        Content cont = resource.getContent();
        String fileName = resource.getResourceName(); //the resource file name on disk
        long dim;
        // Mirrors removeResource for a single resource, identified by its resource name, not by
        // its advertised name.
        File victimFile = new File(speciesResDir, fileName);
        if (victimFile.exists() && isInResDir(victimFile)) {
            victimFile.delete();
        }
        victimFile = null;
        dim = cont.getContentAdvertisement().getLength();
        if (dim > 0)
            leftDiskSpace = leftDiskSpace + dim;
        try {
            contentManager.unshare(cont);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }     
    
    /** 
     * Returns an iterator on the stored resources
     * @return The resources iterator
     */
    public Iterator iterator() {
        // Returns a snapshot of Content objects, not CalvivelResource wrappers. Later shares do not
        // change this iterator.
        Content[] cont = contentManager.getContent();
        Vector vect = new Vector();
        for (int i=0; i<cont.length; i++)
            vect.addElement(cont[i]);
        return vect.iterator();
    }

    /**
     * This method is intended to reutrn the storage size
     * @return Storage capacity, in bytes
     */
    public long getCapacity() {
        return diskSpace;
    }

    /**
     * This method is intended to return this storage's
     * still available size
     * @return Remaining Storage capacity, in bytes
     */
    public long getRemainingCapacity() {
        return leftDiskSpace;
    }

    /**
     * @param contentId The (JXTA) content ID
     * @return The corresponding InputStream or null if no matching content found
     */
    public InputStream getInputStreamForContent(byte[] contentId) {
        // The bytes are decoded with the platform default charset to rebuild the ID. Only the
        // first matching content is opened.
        ContentIdImpl contentID = new ContentIdImpl(new String(contentId));
        Content[] contents = contentManager.getContent(contentID);
        if (contents.length>0){
            try {
                return contents[0].getInputStream();
            } catch (IOException ioe) {
                ioe.printStackTrace(); 
                return null;
            }
        }
        return null;
    }

    private ContentManagerImpl contentManager;
    private long diskSpace, leftDiskSpace; //the shared space size expressed in bytes
    private File speciesDir; //the base of the documents currently shared by this species
    private File speciesResDir; //the resources of the species
    private String species;
    private URL pipeId;
    private String pipeName;
    private String pipeType;
    private static File calvivelDir = null; //the calvivel root dir
    private static File resFolder = null; //the dir containing species documents
    private static String CMS_DIR_NAME = "CalvivelResources";
    private static String DOC_DIR_NAME = "sharedResources";
    private static String RES_DIR_NAME = "resources";
    private static String CMS_FILE_NAME = "shares.ser";    
}
