// Stand-in for the IDE: reference resolution and the reference and inheritor searches, done for
// real over an opened project's Java and Kotlin files (Java through IntelliJ's core PSI, Kotlin
// through the K1 binding context). Not the real implementation.
package standin

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnonymousClass
import com.intellij.psi.PsiCall
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiNewExpression
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.PsiTypeParameter
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.MethodSignatureUtil
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.asJava.toLightClass
import org.jetbrains.kotlin.descriptors.CallableDescriptor
import org.jetbrains.kotlin.descriptors.CallableMemberDescriptor
import org.jetbrains.kotlin.descriptors.ClassDescriptor
import org.jetbrains.kotlin.descriptors.ConstructorDescriptor
import org.jetbrains.kotlin.descriptors.DeclarationDescriptor
import org.jetbrains.kotlin.descriptors.FunctionDescriptor
import org.jetbrains.kotlin.descriptors.PropertyDescriptor
import org.jetbrains.kotlin.load.kotlin.computeJvmDescriptor
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.resolve.BindingContext
import org.jetbrains.kotlin.resolve.DescriptorToSourceUtils
import org.jetbrains.kotlin.resolve.DescriptorUtils
import org.jetbrains.kotlin.resolve.descriptorUtil.fqNameSafe
import org.jetbrains.kotlin.synthetic.SyntheticJavaPropertyDescriptor

object Resolution {
  /** The declaration a Kotlin reference (a call: its callee) resolves to: Kotlin or Java source, or compiled Java. */
  fun resolve(expression: KtReferenceExpression): PsiElement? {
    val reference = (expression as? KtCallExpression)?.calleeExpression as? KtReferenceExpression ?: expression
    val open = StandInIde.of(expression.project) ?: return null
    return open.bindingContext[BindingContext.REFERENCE_TARGET, reference]?.let { toPsi(it, open.project) }
  }

  /** References in scope to a method (a constructor: its calls) or a field, found by resolving every candidate. */
  fun references(target: PsiMember, scope: GlobalSearchScope): List<PsiReference> {
    val open = StandInIde.of(target.project) ?: return emptyList()
    fun isTarget(element: PsiElement?) = element != null && (target.manager.areElementsEquivalent(element, target) ||
      target is PsiMethod && element is PsiMethod && MethodSignatureUtil.isSuperMethod(target, element))
    return filesIn(open, scope).flatMap { file ->
      when {
        file is KtFile -> PsiTreeUtil.collectElementsOfType(file, KtNameReferenceExpression::class.java).filter { expression ->
          open.bindingContext[BindingContext.REFERENCE_TARGET, expression]?.let(::declarations).orEmpty()
            .filter { kotlinName(it) == target.name }.flatMap(::withOverridden).any { isTarget(toPsi(it, open.project)) }
        }.map { PsiReferenceBase.Immediate(it, TextRange(0, it.textLength), target) }
        target is PsiMethod && target.isConstructor -> PsiTreeUtil.collectElementsOfType(file, PsiCall::class.java)
          .filter { isTarget(it.resolveMethod()) }
          .mapNotNull { (it as? PsiNewExpression)?.run { classReference ?: anonymousClass?.baseClassReference } ?: (it as? PsiMethodCallExpression)?.methodExpression }
        else -> PsiTreeUtil.collectElementsOfType(file, PsiJavaCodeReferenceElement::class.java)
          .filter { it.referenceName == target.name && isTarget(it.resolve()) }
      }
    }
  }

  /** Java and Kotlin classes in scope that inherit base (directly unless deep). */
  fun inheritors(base: PsiClass, scope: GlobalSearchScope, deep: Boolean, includeAnonymous: Boolean): List<PsiClass> {
    val open = StandInIde.of(base.project) ?: return emptyList()
    return filesIn(open, scope).flatMap { file ->
      if (file is KtFile) PsiTreeUtil.collectElementsOfType(file, KtClassOrObject::class.java).mapNotNull { it.toLightClass() }
      else PsiTreeUtil.collectElementsOfType(file, PsiClass::class.java).filter { it !is PsiTypeParameter }
    }.filter { (includeAnonymous || it !is PsiAnonymousClass) && it.isInheritor(base, deep) }
  }

  private fun filesIn(open: OpenProject, scope: GlobalSearchScope): List<PsiFile> =
    open.sourceFiles.filter { scope.contains(it.virtualFile) }

  /** The declarations a Kotlin reference target stands for: a synthetic property's are its Java accessors. */
  private fun declarations(target: DeclarationDescriptor): List<DeclarationDescriptor> =
    if (target is SyntheticJavaPropertyDescriptor) listOfNotNull(target.getMethod, target.setMethod) else listOf(target)

  private fun withOverridden(declaration: DeclarationDescriptor): List<DeclarationDescriptor> =
    if (declaration is CallableDescriptor) listOf(declaration) + DescriptorUtils.getAllOverriddenDescriptors(declaration) else listOf(declaration)

  /** The name a Java declaration of descriptor has: a constructor is named after its class. */
  private fun kotlinName(descriptor: DeclarationDescriptor): String =
    if (descriptor is ConstructorDescriptor) descriptor.constructedClass.name.asString() else descriptor.name.asString()

  private fun toPsi(target: DeclarationDescriptor, project: Project): PsiElement? {
    val descriptor = (target as? SyntheticJavaPropertyDescriptor)?.getMethod ?: target
    val declaration = if (descriptor is CallableMemberDescriptor) DescriptorUtils.unwrapFakeOverride(descriptor) else descriptor
    return DescriptorToSourceUtils.descriptorToDeclaration(declaration) ?: compiledJava(declaration, project)
  }

  /** A compiled (JDK) Java class or member, looked up by its class name and JVM signature. */
  private fun compiledJava(descriptor: DeclarationDescriptor, project: Project): PsiElement? {
    val facade = JavaPsiFacade.getInstance(project)
    if (descriptor is ClassDescriptor) return facade.findClass(descriptor.fqNameSafe.asString(), GlobalSearchScope.allScope(project))
    val owner = (descriptor.containingDeclaration as? ClassDescriptor)
      ?.let { facade.findClass(it.fqNameSafe.asString(), GlobalSearchScope.allScope(project)) } ?: return null
    return when (descriptor) {
      is ConstructorDescriptor -> owner.constructors.firstOrNull { ClassUtil.getAsmMethodSignature(it) == descriptor.computeJvmDescriptor(true, false) }
      is FunctionDescriptor -> owner.findMethodsByName(descriptor.name.asString(), false)
        .firstOrNull { ClassUtil.getAsmMethodSignature(it) == descriptor.computeJvmDescriptor(true, false) }
      is PropertyDescriptor -> owner.findFieldByName(descriptor.name.asString(), false)
      else -> null
    }
  }
}
